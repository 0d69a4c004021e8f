/*
 * Toolbar widget showing the logged-in user and a project selector, plus a login button backed by
 * a shared action. The combo box and label are rebuilt from the shared database model when it
 * fires either of the two event types handled here, and picking a project runs a background worker
 * under a progress dialog that makes it the current project. When that worker finishes the user
 * label is refreshed, and on failure the error is shown and the combo box is reset to the model's
 * current project. createView and buildPanel offer two layouts of the same components.
 */
package se.belbezo.newdb.gui;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.BelbezoLibMessages;
import se.belbezo.newdb.domain.DatabaseEvent;
import se.belbezo.newdb.domain.DatabaseListener;
import se.belbezo.newdb.domain.DatabaseProject;
import se.belbezo.newdb.domain.DatabaseRole;
import se.belbezo.newdb.domain.DatabaseUser;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.gui.util.DatabaseGUIUtil;

public class DatabaseLoginPanel extends AbstractPanel
{
  
  public static final String ACTION_LOGIN = "parameter-db-login";
  
  private JComboBox projectCB;
  private JLabel loginP; 
  private AbstractButton loginB; 
  
  @Override
  protected JComponent createView()
  {
    Box box = Box.createHorizontalBox();
    box.add(projectCB);
    box.add(loginP);
    return box;
  }

  @Override
  protected void createActions()
  {
    // The login action is registered once in the global ActionRepository and reused by later
    // panels, so creating a second panel does not replace it.
    if(ActionRepository.get(ACTION_LOGIN) == null)
    {
      ActionRepository.registerAction(ACTION_LOGIN, new ParameterDbLoginAction());
    }
  }
  
  @Override
  protected void createComponents()
  {
    projectCB = ComponentFactory.createComboBox(new DefaultComboBoxModel());
    projectCB.addItemListener(new ItemListener(){

      public void itemStateChanged(ItemEvent e)
      {
        // Only SELECTED events start the worker; a selection change also fires DESELECTED for the
        // previous item, which is ignored.
        if(e.getStateChange()==ItemEvent.SELECTED)
        {
          SelectDatabaseProjectWorker worker = new SelectDatabaseProjectWorker((DatabaseProject)projectCB.getSelectedItem());
          try
          {
            ProgressDialog.execute(BelbezoLibMessages.getString("DatabaseLoginPanel.ReadingDatabaseProjectProgressMessage"), worker); //$NON-NLS-1$
          }
          catch(Exception e1)
          {
            e1.printStackTrace();
          } 
        }
      }
      
    });
    
    loginP = ComponentFactory.createLabel();
    loginP.setFont(loginP.getFont().deriveFont(16f));
   
    // Border, focus ring and background are turned off so only the button's text and icon show
    // beside the label.
    loginB = ComponentFactory.createButton(ActionRepository.get(ACTION_LOGIN), Labels.LOGIN,null);
    loginB.setBorderPainted(false);
    loginB.setFocusPainted(false);
    loginB.setContentAreaFilled(false);
    
    // Both are filled once here so the panel reflects the model's state before any change event
    // arrives.
    configureUserLabel();
    configureProjectComboBox();
    
    DefaultDatabaseModel.getModel().addDatabaseListener(new DatabaseListener()
    {

      @Override
      public void databaseChanged(DatabaseEvent event)
      {
        // Type 12 rebuilds only the project list, type 20 also refreshes the user label, and any
        // other type is ignored.
        if(event.getType()==12)
          configureProjectComboBox();
        else if(event.getType()==20)
        {
          configureUserLabel();
          configureProjectComboBox();
        }
      }
      
    });
      
    
  }

  public JComboBox getProjectComboBox()
  {
    return projectCB;
  }
  
  public JLabel getLoginLabel()
  {
    return loginP;
  }

  public AbstractButton getLoginButton()
  {
    return loginB;
  }  
  
  public JPanel buildPanel()
  {
    JPanel panel = ComponentFactory.createPanel(new FlowLayout(FlowLayout.TRAILING, 5, 0));
    panel.add(loginB);
    panel.add(projectCB);
    panel.add(loginP);
    panel.add(ComponentFactory.createLabel("  "));
    panel.setOpaque(false);
    return panel;
  }

  private void configureProjectComboBox()
  {
    // The selector is enabled only when logged in with at least one project; otherwise it gets an
    // empty model and is disabled.
    if((DefaultDatabaseModel.isLoggedIn()) && (DefaultDatabaseModel.getModel().getProjects().size()>0))
    {
      DefaultComboBoxModel model = new DefaultComboBoxModel();
      List<DatabaseProject> projects = DefaultDatabaseModel.getModel().getProjects();
      GUIUtil.copyInto(model, projects);
      DatabaseProject current = DefaultDatabaseModel.getModel().getCurrentProject();
      // The current project is preselected in the fresh model, so rebuilding the list keeps
      // showing the project the model already has.
      model.setSelectedItem(current);
      projectCB.setModel(model);
        
      projectCB.setEnabled(true);
    }
    else
    {
      projectCB.setModel(new DefaultComboBoxModel<DatabaseProject>());
      projectCB.setEnabled(false);
    }
  }
  
  private void configureUserLabel()
  {
    DatabaseUser user = DefaultDatabaseModel.getModel().getCurrentUser();
    if(user == null)
    {
      loginP.setIcon(null);
      loginP.setText(BelbezoLibMessages.getString("DatabaseLoginPanel.NotLoggedInErrorMessage")); //$NON-NLS-1$
    }
    else
    {
      // The role icon and the role suffix appear only when a project is current; the text is then
      // the user name followed by the role's string form in parentheses, while a user with no
      // project shows just the name.
      if(DefaultDatabaseModel.getModel().getCurrentProject() != null)
      {
        DatabaseRole role = DefaultDatabaseModel.getModel().getCurrentRole();   
        loginP.setIcon(DatabaseGUIUtil.getLargeIcon(role.getId()));
        loginP.setText(user.getName()+"("+role+")");
      }
      else
      {
        loginP.setIcon(null);
        loginP.setText(user.getName());
      } 
    }
    // Invalidating and repainting the parent lets the container lay out again for the new text and
    // icon width; this is skipped while the label has not been added anywhere.
    if(loginP.getParent() != null)
    {
      ((JComponent)loginP.getParent()).invalidate();
      ((JComponent)loginP.getParent()).repaint();
    }
  }
 
  public static final class ParameterDbLoginAction extends AbstractAction
  {

    public ParameterDbLoginAction()
    {
      ActionRepository.decorate(this, "ParameterDbLoginAction");
    }

    public void actionPerformed(ActionEvent e)
    {
      DatabaseLoginScreen screen = new DatabaseLoginScreen();
      screen.showDialog();
    }

  }
  
  private class SelectDatabaseProjectWorker extends ReportingSwingWorker<Void, Void>
  {
    
    DatabaseProject project;
    
    public SelectDatabaseProjectWorker(DatabaseProject project)
    {
      this.project = project;
    }

    @Override
    protected Void doInBackground() throws Exception
    {
      try
      {
        // The worker's progress support listens to the model only during setCurrentProject; the
        // finally removes it even when that call throws, so workers do not accumulate as
        // listeners.
        DefaultDatabaseModel.getModel().addProgressListener(getProgressSupport());
        DefaultDatabaseModel.getModel().setCurrentProject(project);
      }
      finally
      {
        DefaultDatabaseModel.getModel().removeProgressListener(getProgressSupport());
      }
      return null;
    }

    @Override
    public void done()
    {
      // get() surfaces background failures; they are printed and shown, and the combo box is reset
      // to the project that is now current.
      try
      {
        get();
      }
      catch(InterruptedException e)
      {
        e.printStackTrace();
      }
      catch(ExecutionException e)
      {
        e.printStackTrace();
        JOptionPane.showMessageDialog(projectCB, String.valueOf(e.getCause()), null, JOptionPane.ERROR_MESSAGE);
        configureProjectComboBox();
      }
      configureUserLabel();
    }
    
  }

}
