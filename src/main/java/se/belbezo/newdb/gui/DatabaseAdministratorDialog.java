/*
 * Administration window that shows projects, users and roles in three tables and offers toolbar
 * actions to create projects, create users and clear a selected project. Each action opens a
 * create dialog or changes the shared database model and then calls refresh so all three table
 * models reload. Only users the model marks as system administrators get past showDialog; anyone
 * else sees an error and the process exits. Closing by OK or cancel first commits any in-progress
 * user-table edit and then exits the process.
 */
package se.belbezo.newdb.gui;

import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTitledPanel;

import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.resources.BelbezoLibMessages;
import se.belbezo.newdb.domain.DatabaseProject;
import se.belbezo.newdb.domain.DatabaseRole;
import se.belbezo.newdb.domain.DefaultDatabaseModel;

/**
 * Main GUI interface for manipulating (i.e. removing) Databases and (adding/changing)
 * users
 */
public class DatabaseAdministratorDialog extends AbstractDialog
{

  /**
   * Keys for the dialog's action map; createActions must have stored the actions before getToolBar
   * or validateActions look them up, or those lookups return null.
   */
  private static final String ACTION_CREATE_PROJECT = "create-project";
  private static final String ACTION_CREATE_USER = "create-user";
  private static final String ACTION_CLEAR_PROJECT = "clear-project";
  
  JXTable projectsT;
  JXTable usersT;
	JXTable rolesT;

	ProjectTableModel projectsTM;
	private UserTableModel usersTM;
	private RolesTableModel rolesTM;

	/**
	 * Reloads all three table models; each action below calls it after changing the model so every
	 * table reflects the change.
	 */
	public void refresh()
  {
      
    projectsTM.refresh();
    usersTM.refresh();
    rolesTM.refresh();
  }

  public void showDialog()
	{
		// A non-administrator is shown the error and the whole application terminates, so the
		// dialog is never displayed.
		if(!DefaultDatabaseModel.getModel().getCurrentUser().isGod())
		{
			Dialogs.error(getDialog(),BelbezoLibMessages.getString("DatabaseAdministratorDialog.SystemAdminsOnlyErrorMessage"));
			System.exit(0);
		}

		super.showDialog();
	}

  @Override
  protected void createActions()
  {
    getActionMap().put(ACTION_CREATE_PROJECT, new CreateProjectAction());
    getActionMap().put(ACTION_CREATE_USER, new CreateUserAction());
    getActionMap().put(ACTION_CLEAR_PROJECT, new ClearProjectAction());
  }
  
  @Override
  public void confirm()
  {
  	// Stopping the editor first pushes a half-typed cell value into the user table model before
  	// the process exits.
  	GUIUtil.stopEditing(usersT);

		System.exit(0);
  }

  @Override
  public void cancel()
  {
		GUIUtil.stopEditing(usersT);
		System.exit(0);
  }

  @Override
  protected JToolBar getToolBar()
  {
    JToolBar bar = ComponentFactory.createToolBar();
    bar.add(getActionMap().get(ACTION_CREATE_PROJECT));
    bar.add(getActionMap().get(ACTION_CREATE_USER));
    bar.addSeparator();
    bar.add(getActionMap().get(ACTION_CLEAR_PROJECT));    
    
    return bar;
  }
  
  @Override
  protected JComponent createView()
  {
    JXTitledPanel projectP = new JXTitledPanel(Labels.PROJECTS,ComponentFactory.createScrollPane(projectsT));
    JXTitledPanel userP = new JXTitledPanel(Labels.USERS,ComponentFactory.createScrollPane(usersT));
    JXTitledPanel rolesP = new JXTitledPanel(Labels.ROLES,ComponentFactory.createScrollPane(rolesT));
    
    JSplitPane left = ComponentFactory.createVerticalSplitPane(projectP,userP);
		return ComponentFactory.createHorizontalSplitPane(left, rolesP);
  }

  @Override
  protected void createComponents()
  {
    projectsTM = new ProjectTableModel();
    projectsT = ComponentFactory.createTable(projectsTM);
    // validateActions enables the clear action only while a project row is selected; this binding
    // connects the project table to that check.
    GUIUtil.bindToActionValidator(projectsT, this);
    
    
    usersTM = new UserTableModel();
    usersT = ComponentFactory.createTable(usersTM);
    rolesTM = new RolesTableModel();
		rolesT = ComponentFactory.createTable(rolesTM);
		// Cells holding a DatabaseRole get a custom renderer and editor, and the 30-pixel row
		// height gives those cells room.
		rolesT.setDefaultRenderer(DatabaseRole.class,new RoleTableCellRenderer());
		rolesT.setDefaultEditor(DatabaseRole.class,new RoleTableCellEditor());
		rolesT.setRowHeight(30);
  }
 
  @Override
  public void validateActions()
  {
    getActionMap().get(ACTION_CLEAR_PROJECT).setEnabled(projectsT.getSelectedRowCount()>0);
  }
  
  private class CreateProjectAction extends AbstractAction
  {
    
    public CreateProjectAction()
    {
      super(BelbezoLibMessages.getString("DatabaseAdministratorDialog.CreateProjectButton"));
    }

    public void actionPerformed(ActionEvent e)
    {
      CreateProjectDialog dialog = new CreateProjectDialog(getDialog());
      dialog.showDialog();
      // Refreshing after showDialog returns picks up a project added by the dialog's confirm.
      refresh();
    }
    
  }
  
  private class CreateUserAction extends AbstractAction
  {
    
    public CreateUserAction()
    {
      super(BelbezoLibMessages.getString("DatabaseAdministratorDialog.CreateUserButton")); 
    }

    public void actionPerformed(ActionEvent e)
    {
      CreateUserDialog dialog = new CreateUserDialog(getDialog());
      dialog.showDialog();
      refresh();
    }
    
  }
  
  private class ClearProjectAction extends AbstractAction
  {
    
    public ClearProjectAction()
    {
      super(BelbezoLibMessages.getString("DatabaseAdministratorDialog.ClearProjectButton"));
      // Starts disabled because nothing is selected when the window opens; validateActions turns
      // it on once a project row is selected.
      setEnabled(false);
    }

    public void actionPerformed(ActionEvent e)
    {
      int row = GUIUtil.getSelectedRow(projectsT);
      if(row != -1)
      {
        DatabaseProject p = projectsTM.getProject(row);
        // The localized message is a format string whose placeholder receives the project name.
        if(Dialogs.confirm(getDialog(), String.format(BelbezoLibMessages.getString("DatabaseAdministratorDialog.ConfirmRemoveProjectMessage"),p.getName()))) //$NON-NLS-1$
        {
          try
          {
            // On SQLException the tables are not refreshed and an error dialog carries the
            // exception instead.
            DefaultDatabaseModel.getModel().clearProject(p);
            refresh();
          }
          catch(SQLException e1)
          {
            Dialogs.exception(getDialog(), BelbezoLibMessages.getString("DatabaseAdministratorDialog.FailedToRemoveProjectErrorMessage"), e1); //$NON-NLS-1$
          }
        }
      }
    }
    
  }
  
}
