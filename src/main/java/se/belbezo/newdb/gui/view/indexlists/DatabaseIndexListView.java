/*
 * Shows the index lists of a database model in a single-selection table, with New and Edit toolbar
 * actions. The constructor binds the view to the default database model and registers
 * DatabaseHandler, whose events refresh the table. Each notifyAboutToShow reloads the beans from
 * the model. Selection changes re-run validateActions to enable or disable Edit, and both a double
 * click and the Edit action go through edit(). Creation and editing are handed to the workbench
 * editor manager. createView reads actionMap and readDependencies uses the table, so both rely on
 * createActions and createComponents having run first.
 */
package se.belbezo.newdb.gui.view.indexlists;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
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
import se.belbezo.facilialib.gui.workbench.AbstractWorkbenchView;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.newdb.domain.DatabaseEvent;
import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.DatabaseListener;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.gui.components.ListRenderer;
import se.belbezo.newdb.gui.util.DatabaseGUIUtil;

/**
 * View for showing dependencies in tabular format. New dependencies are created and existing ones edited
 * through the workbench editor manager.
 *
 *
 */
public class DatabaseIndexListView extends AbstractWorkbenchView {

	public static final String ID = "Dependencies";

	// actions
	private static final String ACTION_NEW = "create-dependency";

	private static final String ACTION_EDIT = "edit-dependency";

	/**
	 * Built in createComponents and null until then, like the adapter below.
	 */
	JXTable dependencyT;

	BeanTableModelAdapter<DatabaseIndexList> dependencyTableModel;

	private ActionMap actionMap;

	/**
	 * A single handler instance lets setDatabaseModel remove exactly the listener it added
	 * earlier.
	 */
	private final DatabaseHandler databaseHandler = new DatabaseHandler();

	private IDatabaseModel databaseModel;


	/**
	 * Creates a new dependency view for the default database model and registers a listener for its events.
	 */
	public DatabaseIndexListView() {
		super(Labels.DEPENDENCIES, null);
		setDatabaseModel(DefaultDatabaseModel.getModel());
	}

	public IDatabaseModel getDatabaseModel() {
		return databaseModel;
	}

	public void setDatabaseModel(IDatabaseModel databaseModel) {
		// Detaches from the old model before attaching to the new one, so events from the old
		// model no longer reach this view; a null model leaves the view with no listener.
		if (this.databaseModel != null)
			this.databaseModel.removeDatabaseListener(databaseHandler);
		this.databaseModel = databaseModel;
		if (this.databaseModel != null)
			this.databaseModel.addDatabaseListener(databaseHandler);
	}

	// ///////////////////////////////////////////////
	// Implementation of AbstractWorkbenchView
	// ///////////////////////////////////////////////

	/**
	 * @see se.belbezo.facilialib.gui.workbench.AbstractWorkbenchView#createActions()
	 */
	@Override
	protected void createActions() {
		// A fresh map replaces any earlier one, so each call rebuilds both actions.
		actionMap = new ActionMap();

		actionMap.put(ACTION_NEW, new CreateDependencyAction());
		actionMap.put(ACTION_EDIT, new EditDependencyAction());
		super.createActions();
	}

	/**
	 * @see se.belbezo.facilialib.gui.workbench.AbstractWorkbenchView#createComponents()
	 */
	@Override
	protected void createComponents() {
		dependencyTableModel = new BeanTableModelAdapter<DatabaseIndexList>(new DatabaseIndexListBeanModel());
		dependencyT = ComponentFactory.createTable(dependencyTableModel);
		dependencyT.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Ignores intermediate events during a drag, so validateActions runs once per
				// finished selection change.
				if (!e.getValueIsAdjusting()) {
					validateActions();
				}
			}
		});
		// Single selection means edit() only ever has one row to act on.
		dependencyT.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		dependencyT.addMouseListener(new DoubleClickHandler());
		dependencyT.setDefaultRenderer(List.class, new ListRenderer());
		// Cells of class DatabaseIndexList show the list's name; a null cell value gives a null
		// string to the renderer.
		dependencyT.setDefaultRenderer(DatabaseIndexList.class, new DefaultTableRenderer(new StringValue() {
			@Override
			public String getString(Object value) {
				return value != null ? ((DatabaseIndexList) value).getName() :  null;
			}
		}));

	}

	/**
	 * @see se.belbezo.facilialib.gui.workbench.AbstractWorkbenchView#createView()
	 */
	@Override
	protected JComponent createView() {
		JToolBar toolBar = ComponentFactory.createToolBar();
		toolBar.setBorderPainted(true);
		toolBar.setBorder(BorderFactory.createEtchedBorder());
		toolBar.add(ComponentFactory.createToolBarButton(actionMap.get(ACTION_NEW), Labels.dottify(Labels.NEW)));
		toolBar.add(ComponentFactory.createToolBarButton(actionMap.get(ACTION_EDIT), Labels.dottify(Labels.EDIT)));
		return DatabaseGUIUtil.createTitledPanel(Labels.DEPENDENCIES, ComponentFactory.createScrollPane(dependencyT), toolBar);
	}

	/**
	 * @see se.belbezo.facilialib.gui.workbench.AbstractWorkbenchView#notifyAboutToShow()
	 */
	@Override
	public void notifyAboutToShow() {
		// Initialize the model
		readDependencies();
		// The beans are reloaded before the superclass hook on every show, so the table reflects
		// the model's index lists at that moment.
		super.notifyAboutToShow();
	}

	/**
	 * Initialize the dependency model with the list of dependencies.
	 */
	private void readDependencies() {
		// Replaces all beans with the model's current index lists; packAll then resizes the
		// columns to fit the new content.
		List<DatabaseIndexList> metadatas = databaseModel.getIndexLists();
		dependencyTableModel.setBeans(metadatas);
		dependencyT.packAll();
	}

	// /////////////////////////////////////////////////////
	// Actions
	// /////////////////////////////////////////////////////

	/**
	 * @see se.belbezo.facilialib.gui.workbench.AbstractWorkbenchView#validateActions()
	 */
	@Override
	public void validateActions() {
		// Edit is enabled exactly when a row is selected, with -1 meaning no selection.
		actionMap.get(ACTION_EDIT).setEnabled((dependencyT.getSelectedRow() != -1));
	}

	/**
	 * Edit the current dependency.
	 */
	private void edit() {
		if (dependencyT.getSelectedRow() != -1) {
			// JXTable can sort, so the view row must be converted to a model row before the bean
			// is looked up.
			int row = dependencyT.convertRowIndexToModel(dependencyT.getSelectedRow());
			DatabaseIndexList indexList = dependencyTableModel.getBeanAt(row);
			Workbench.getEditorManager().editValue(null, indexList);
		}
	}

	// ///////////////////////////////////////////////////
	// Model events
	// ///////////////////////////////////////////////////

	/**
	 * Receives model events and updates the view accordingly.
	 */
	public class DatabaseHandler implements DatabaseListener {

		public void databaseChanged(DatabaseEvent event) {
			// Type 12 redraws the whole table. Type 2 reports an insert and type 3 an update of
			// the single row at the event's index, so a type 2 event with index 4 announces row 4
			// only. Any other type is ignored.
			if (event.getType() == 12) {
				dependencyTableModel.fireTableDataChanged();
			} else if (event.getType() == 2) {
				int index = event.getIndex();
				dependencyTableModel.fireTableRowsInserted(index, index);
			} else if (event.getType() == 3) {
				int index = event.getIndex();
				dependencyTableModel.fireTableRowsUpdated(index, index);
			}
		}
	}

	// ///////////////////////////////////////////////////
	// GUI events
	// ///////////////////////////////////////////////////

	/**
	 * Listens to double clicks from the dependencies view. If the user double clicks on a dependency, edit it.
	 */
	private class DoubleClickHandler extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {
			// Reacts only to a left-button double click; a single click just changes the
			// selection.
			if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
				edit();
		}
	}

	// /////////////////////////////////////////////
	// Action definitions
	// /////////////////////////////////////////////

	/**
	 * Listens to "New" action from the view's tool bar.
	 */
	public class CreateDependencyAction extends AbstractAction {

		public CreateDependencyAction() {
			// The repository decorates the action first, and the Name value set afterwards
			// overrides any name it set.
			ActionRepository.decorate(this, "CreateAction");
			putValue("Name", Labels.dottify(Labels.NEW));
		}

		public void actionPerformed(ActionEvent e) {
			// The new empty index list goes to the editor manager; this view's table changes only
			// through later model events.
			Workbench.getEditorManager().createValue(null, new DatabaseIndexList());
		}
	}

	/**
	 * Listens to the Edit button from the views toolbar and handles edit requests.
	 */
	public class EditDependencyAction extends AbstractAction {

		public EditDependencyAction() {
			ActionRepository.decorate(this, "EditAction");
			putValue("Name", Labels.dottify(Labels.EDIT));
			// Starts disabled until validateActions sees a selected row.
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			edit();
		}
	}

}
