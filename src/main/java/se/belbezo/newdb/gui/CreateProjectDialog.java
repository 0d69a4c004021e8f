/*
 * Collects a project name and a description and adds the project to the shared database model.
 * createComponents builds both fields and attaches a validation listener to the name field's
 * document, and createView places them in a two-row form. confirm calls addProject and closes
 * through the base confirm only if that call returns; a thrown exception is reported and the
 * dialog stays open with the typed values.
 */
package se.belbezo.newdb.gui;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.ChangeHandler;
import se.belbezo.facilialib.resources.BelbezoLibMessages;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.newdb.domain.DefaultDatabaseModel;

public class CreateProjectDialog extends AbstractDialog
{

  JTextField nameTF;
  JTextArea descTA;

  public CreateProjectDialog(JDialog dialog)
  {
    super(dialog, true);
    getDialog().setTitle(BelbezoLibMessages.getString("CreateProjectDialog.CreateProjectDialogTitle"));
  }

  
  @Override
  protected JComponent createView()
  {
    CellConstraints cc = new CellConstraints();
    // Columns are label, 3dlu gap and a growing field; the second row also grows, so extra height
    // goes to the description area.
    FormLayout layout = new FormLayout("pref,3dlu,100dlu:grow", "pref,3dlu,100dlu:grow");
    PanelBuilder builder = new PanelBuilder(layout);

    builder.setDefaultDialogBorder();

    builder.addLabel(Labels.NAME, cc.xy(1, 1, "r,f"));
    builder.add(nameTF, cc.xy(3, 1, "f,f"));
    
    builder.addLabel(Labels.DESCRIPTION, cc.xy(1, 3, "r,t"));
    builder.add(ComponentFactory.createScrollPane(descTA), cc.xy(3, 3, "f,f"));
    
    return builder.getPanel();
  }

  @Override
  protected void createComponents()
  {
    nameTF = ComponentFactory.createTextField();
    nameTF.getDocument().addDocumentListener(new ValidationHandler());
    descTA = ComponentFactory.createTextArea();
  }
  
  @Override
  public void confirm()
  {
    String name = nameTF.getText();
    if(!StringUtil.isEmpty(name))
    {
      try
      {
        DefaultDatabaseModel.getModel().addProject(nameTF.getText(), descTA.getText());
        // Closing only after addProject returns means a failed insert leaves the user's input in
        // place for another attempt.
        super.confirm();
      }
      catch(Exception e)
      {
        exception(e);
      }
    }
   
  }
  
  private class ValidationHandler implements ChangeHandler
  {

    @Override
    public void changeOccured()
    {
      // Each document change enables OK exactly when the name holds at least one character.
      setOkEnabled(nameTF.getText().length() > 0);
    }
    
  }
  
}
