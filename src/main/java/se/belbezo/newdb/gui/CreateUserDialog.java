/*
 * Gathers login, password, name, organisation, email and a system-administrator flag, and creates
 * a user in the shared database model. One validation listener is shared by the login and name
 * documents, so an edit to either re-evaluates whether OK is enabled; the other fields do not
 * affect it. confirm reads every field, calls addUser only when login and name are non-empty, and
 * closes the dialog only if that call succeeds; otherwise a localized failure message is shown
 * with the exception.
 */
package se.belbezo.newdb.gui;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextField;

import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.ChangeHandler;
import se.belbezo.facilialib.resources.BelbezoLibMessages;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.newdb.domain.DefaultDatabaseModel;

public class CreateUserDialog extends AbstractDialog
{
  JTextField loginTF;
  JTextField passwordTF;
  JTextField nameTF;
  JTextField orgTF;
  JTextField emailTF;
  JCheckBox godCB;
  
  public CreateUserDialog(JDialog dialog)
  {
    super(dialog, true);
    getDialog().setTitle(BelbezoLibMessages.getString("CreateUserDialog.Title"));
  }
  
  @Override
  protected JComponent createView()
  {
    CellConstraints cc = new CellConstraints();
    // Six labelled rows sit at odd indices 1 to 11 with 3dlu gaps between them; the trailing
    // zero-height growing row takes spare height so the fields stay at their preferred size.
    FormLayout layout = new FormLayout(
        "pref,3dlu,100dlu:grow", 
        "pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,0dlu:grow");
    PanelBuilder builder = new PanelBuilder(layout);

    builder.setDefaultDialogBorder();
    
    builder.addLabel(Labels.LOGIN, cc.xy(1, 1, "r,f"));
    builder.add(loginTF, cc.xy(3, 1, "f,f"));
    
    builder.addLabel(Labels.PASSWORD, cc.xy(1, 3, "r,f"));
    builder.add(passwordTF, cc.xy(3, 3, "f,f"));
 
    builder.addLabel(Labels.NAME, cc.xy(1, 5, "r,f"));
    builder.add(nameTF, cc.xy(3, 5, "f,f"));
    
    builder.addLabel(Labels.ORGANISATION, cc.xy(1, 7, "r,f"));
    builder.add(orgTF, cc.xy(3, 7, "f,f"));

    builder.addLabel(Labels.EMAIL, cc.xy(1, 9, "r,f"));
    builder.add(emailTF, cc.xy(3, 9, "f,f"));

    builder.addLabel(BelbezoLibMessages.getString("CreateUserDialog.SystemAdminLabel"), cc.xy(1, 11, "r,f"));
    builder.add(godCB, cc.xy(3, 11, "f,f"));
        
    return builder.getPanel();  
  }

  @Override
  protected void createComponents()
  {
    // A single handler instance serves both documents because its check reads both fields on every
    // change.
    ValidationHandler handler = new ValidationHandler();
    loginTF = ComponentFactory.createTextField();
    loginTF.getDocument().addDocumentListener(handler);
    nameTF = ComponentFactory.createTextField();
    nameTF.getDocument().addDocumentListener(handler);
    passwordTF = ComponentFactory.createTextField();
    emailTF = ComponentFactory.createTextField();
    orgTF = ComponentFactory.createTextField();
    godCB = ComponentFactory.createCheckBox();  
  }
  
  @Override
  public void confirm()
  {
    String login = loginTF.getText();
    String password = passwordTF.getText();
    String name = nameTF.getText();
    String email = emailTF.getText();
    String org = orgTF.getText();
    boolean god = godCB.isSelected();
    // Repeats the OK-button condition with StringUtil.isEmpty, so addUser is never called with a
    // blank login or name.
    if(!StringUtil.isEmpty(login)&&!StringUtil.isEmpty(name))
    {
      try
      {
        DefaultDatabaseModel.getModel().addUser(login,password,name,org,email,god);
        super.confirm();
      }
      catch(Exception e)
      {
        exception(BelbezoLibMessages.getString("CreateUserDialog.FailedToCreateErrorMessage"),e);
      }
    }
  }


  private class ValidationHandler implements ChangeHandler
  {

    public void changeOccured()
    {
      // Example: login "admin" with an empty name leaves OK disabled; typing one character into
      // the name enables it.
      setOkEnabled((nameTF.getText().length() > 0) && (loginTF.getText().length() > 0));
    }
    
  }
  
}
