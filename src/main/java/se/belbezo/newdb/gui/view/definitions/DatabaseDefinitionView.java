/*
 * Workbench view that lists the database model's definitions in a single-selection table, with
 * toolbar actions to create, edit and delete them. setDatabaseModel moves the listener from the
 * old model to the new one, and DatabaseHandler turns model events into table refreshes and
 * re-checks which actions are enabled. The rows are reloaded from the model each time the view is
 * about to be shown. Create and edit go through the workbench editor manager, while delete asks
 * for confirmation and removes definitions from the model directly.
 */
package se.belbezo.newdb.gui.view.definitions;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.renderer.DefaultTableRenderer;
import org.jdesktop.swingx.renderer.StringValue;

import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.table.BeanTableModelAdapter;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.AbstractWorkbenchView;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.BelbezoLibMessages;
import se.belbezo.newdb.domain.AbstractDatabaseModel;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseEvent;
import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.DatabaseListener;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.gui.components.ListRenderer;
import se.belbezo.newdb.gui.util.DatabaseGUIUtil;
import se.belbezo.newdb.util.DatabaseUtil;

public class DatabaseDefinitionView extends AbstractWorkbenchView  {
	public static final String ID = "Parameters"; //$NON-NLS-1$

	private static final String ACTION_NEW = "create-parameter"; //$NON-NLS-1$
	private static final String ACTION_EDIT = "edit-parameter"; //$NON-NLS-1$
	private static final String ACTION_DELETE = "delete-parameter"; //$NON-NLS-1$


	JXTable parameterT;
	BeanTableModelAdapter<DatabaseDefinition> parameterTableModel;
	private ActionMap actionMap;
	/**
	 * A single handler instance, so the same object that was added can be removed when the model
	 * is replaced.
	 */
	private final DatabaseHandler databaseHandler = new DatabaseHandler();
	private IDatabaseModel databaseModel;

	public DatabaseDefinitionView() {
		super(Labels.DEFINITIONS, null);
		setDatabaseModel(DefaultDatabaseModel.getModel());
	}
	public IDatabaseModel getDatabaseModel() {
		return databaseModel;
	}
	public void setDatabaseModel(IDatabaseModel databaseModel) {
		// Detaching first keeps the handler registered with at most one model; a null model leaves
		// the view listening to nothing.
		if (this.databaseModel != null) {
			this.databaseModel.removeDatabaseListener(databaseHandler);
		}
		this.databaseModel = databaseModel;
		if (this.databaseModel != null) {
			databaseModel.addDatabaseListener(databaseHandler);
		}
		validateActions();
	}

	@Override
	protected void createActions() {
		actionMap = new ActionMap();
		actionMap.put(ACTION_NEW, new CreateParameterAction());
		actionMap.put(ACTION_EDIT, new EditParameterAction());
		actionMap.put(ACTION_DELETE, new DeleteParameterAction());
		super.createActions();
	}
	
	@Override
	protected void createComponents() {
		parameterTableModel = new BeanTableModelAdapter<DatabaseDefinition>(new DatabaseDefinitionBeanModel());

		parameterT = ComponentFactory.createTable(parameterTableModel);

		parameterT.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		parameterT.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Events sent while the selection is still adjusting are skipped, so actions are
				// re-checked once per finished selection change.
				if (!e.getValueIsAdjusting()) {
					validateActions();
				}
			}
		});
		parameterT.addMouseListener(new DoubleClickHandler());
		// Cells of type DatabaseIndexList, which are the two dependency columns, show only the
		// list's name, or nothing when the value is null.
		parameterT.setDefaultRenderer(DatabaseIndexList.class, new DefaultTableRenderer(new StringValue() {
			
			@Override
			public String getString(Object value) {
				return value != null ? ((DatabaseIndexList)value).getName() : null;
			}
		}));
		parameterT.setDefaultRenderer(List.class, new ListRenderer());
	}

	@Override
	protected JComponent createView() {
		JToolBar toolBar = ComponentFactory.createToolBar();
		toolBar.add(ComponentFactory.createToolBarButton(actionMap.get(ACTION_NEW), Labels.dottify(Labels.NEW)));
		toolBar.add(ComponentFactory.createToolBarButton(actionMap.get(ACTION_EDIT), Labels.dottify(Labels.EDIT)));
		toolBar.add(ComponentFactory.createToolBarButton(actionMap.get(ACTION_DELETE), Labels.dottify(Labels.DELETE)));
		return DatabaseGUIUtil.createTitledPanel("Definitions", ComponentFactory.createScrollPane(parameterT), toolBar);
	}

	@Override
	public void notifyAboutToShow() {
		readParameters();
		super.notifyAboutToShow();
	}

	private void readParameters() {
		// Replaces all beans with the model's current list; packAll then sizes the columns to the
		// new content.
		List<DatabaseDefinition> metadatas = databaseModel.getDefinitions();
		parameterTableModel.setBeans(metadatas);
		parameterT.packAll();
	}
	@Override
	public void validateActions() {
		actionMap.get(ACTION_NEW).setEnabled(canCreate());
		actionMap.get(ACTION_EDIT).setEnabled(canEdit());
		actionMap.get(ACTION_DELETE).setEnabled(canDelete());
	}

	private void edit() {
		if (canEdit()) {
			// The table may be sorted, so the selected view row is converted to a model row before
			// the bean is looked up.
			int row = parameterT.convertRowIndexToModel(parameterT.getSelectedRow());
			DatabaseDefinition p = parameterTableModel.getBeanAt(row);
			// The editor manager receives a null parent together with the selected definition.
			Workbench.getEditorManager().editValue(null, p);
		}
	}
	private boolean canEdit() {
		// Edit and delete use the same rule: a row must be selected and
		// DatabaseUtil.canEditDefinition must allow its definition.
		if (!parameterT.getSelectionModel().isSelectionEmpty()) {
			int row = parameterT.convertRowIndexToModel(parameterT.getSelectedRow());
			DatabaseDefinition p = parameterTableModel.getBeanAt(row);
			if (DatabaseUtil.canEditDefinition(databaseModel, p)) {
				return true;
			}
		}
		return false;
	}

	private void delete() {
		ArrayList<DatabaseDefinition> defs = new ArrayList<DatabaseDefinition>();
		// Under single selection this array holds at most one row. Each selected definition is
		// collected and listed on its own line in the confirmation text.
		int[] selectedRows = parameterT.getSelectedRows();
		StringBuffer bfDefs = new StringBuffer();
		for (int k = 0; k <selectedRows.length; k++) {
			int row = parameterT.convertRowIndexToModel(selectedRows[k]);
			DatabaseDefinition p = parameterTableModel.getBeanAt(row);
			defs.add(p);
			bfDefs.append(p.toString()+"\n");
		}
		String warningString = String.format(BelbezoLibMessages.getString("DatabaseDefinitionView.ConfirmDeleteMessage"), bfDefs.toString());
		// Nothing is removed unless the selection passes canDelete and the user confirms; the
		// model is cast to AbstractDatabaseModel to reach removeDefinition.
		if (canDelete() && Dialogs.confirm(Labels.DELETE, warningString)) {
			for (DatabaseDefinition p : defs) {
				((AbstractDatabaseModel)getDatabaseModel()).removeDefinition(p);
			}
		} 
	}
	private boolean canDelete() {
		if (!parameterT.getSelectionModel().isSelectionEmpty()) {
			int row = parameterT.convertRowIndexToModel(parameterT.getSelectedRow());
			DatabaseDefinition p = parameterTableModel.getBeanAt(row);
			if (DatabaseUtil.canEditDefinition(databaseModel, p)) {
				return true;
			}
		}
		return false;
	}
	private boolean canCreate() {
		return DatabaseUtil.canCreateDefinition(databaseModel);
	}
	public class DatabaseHandler implements DatabaseListener {

		@Override
		public void databaseChanged(DatabaseEvent event) {
			// Event types 12 and 150 both re-check the actions and refresh every row. Type 12 then
			// also runs through the chain below but matches none of its branches.
			if (event.getType() == 12) {
				validateActions();
				parameterTableModel.fireTableDataChanged();
			}
			if (event.getType() == 150) {
				validateActions();
				parameterTableModel.fireTableDataChanged();
			} else if (event.getType() == 0) {
				int index = event.getIndex();
				parameterTableModel.fireTableRowsInserted(index, index);
			} else if (event.getType() == 1) {
				int index = event.getIndex();
				parameterTableModel.fireTableRowsUpdated(index, index);
			} else if (event.getType() == 101) {
				int index = event.getIndex();
				parameterTableModel.fireTableRowsDeleted(index, index);
			}
		}
	}
	private class DoubleClickHandler extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			// Only a left double-click starts editing, and edit checks canEdit itself, so
			// double-clicking a row that may not be edited does nothing.
			if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
				edit();
			}
		}
	}

	public class CreateParameterAction extends AbstractAction {
		public CreateParameterAction() {
			ActionRepository.decorate(this, "CreateAction"); //$NON-NLS-1$
			putValue(NAME, Labels.dottify(Labels.NEW));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (canCreate()) {
				// A new, empty DatabaseDefinition is passed to the editor manager with a null
				// parent.
				Workbench.getEditorManager().createValue(null, new DatabaseDefinition());
			}
		}
	}

	public class EditParameterAction extends AbstractAction {
		public EditParameterAction() {
			ActionRepository.decorate(this, "EditAction"); //$NON-NLS-1$
			putValue(NAME, Labels.dottify(Labels.EDIT));
			// Edit and delete start disabled until validateActions finds a selection that allows
			// them; create keeps the default enabled state.
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			edit();
		}

	}
	
	public class DeleteParameterAction extends AbstractAction {
		public DeleteParameterAction() {
			ActionRepository.decorate(this, "DeleteAction"); //$NON-NLS-1$
			putValue(NAME, Labels.dottify(Labels.DELETE));
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			delete();
		}

	}

}
