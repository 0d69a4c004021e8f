/*
 * Generic base for workbench views that list one kind of project data object in a sortable,
 * filterable table and keep it in step with the workbench. Subclasses supply the object list for a
 * project, the create action and optionally a filter panel; this class builds the table, its
 * highlighters, popup menu and actions. Row selection flows both ways between the table and the
 * shared selection manager, with the inherited selection-changing flag stopping each side from
 * echoing the other. A project's "data-changing" event marks bulk updates, during which action
 * validation and filter refreshes are held back until the change ends.
 */
package se.belbezo.ecolego.ui.workbench.views;

import com.jgoodies.validation.Severity;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.action.AbstractActionExt;
import org.jdesktop.swingx.action.BoundAction;
import org.jdesktop.swingx.decorator.AbstractHighlighter;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.FontHighlighter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.PainterHighlighter;

import se.belbezo.ecolego.domain.datatransfer.TransferManager;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.ApplicationInfo;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.EcolegoTable;
import se.belbezo.ecolego.ui.component.filter.SubSystemFilter;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.TransferActionHandler;
import se.belbezo.ecolego.ui.workbench.actions.CopyAction;
import se.belbezo.ecolego.ui.workbench.actions.CutAction;
import se.belbezo.ecolego.ui.workbench.actions.PasteAction;
import se.belbezo.ecolego.ui.workbench.dialogs.ConvertDialog;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.IPopupMenuFactory;
import se.belbezo.facilialib.gui.component.table.BeanTableModelAdapter;
import se.belbezo.facilialib.gui.component.table.IBeanModel;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.ClipboardHighlightPainter;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;

public abstract class AbstractTableView<V extends IDataObject> extends
		AbstractView {
	/**
	 * Action-map keys. Being public, other code can look up these actions on a view.
	 */
	public static final Object ACTION_PACK_ALL = "pack-all";
	public static final Object ACTION_AUTO_FIT = "auto-fit";
	public static final Object ACTION_COPY_TEXT = "copy-text";
	protected JXTable table;
	protected ViewTableModel<V> tableModel;
	protected IFilterView filterView;
	private JPanel mainP;
	private PropertyChangeListener massiveDataChangeHandler;

	/**
	 * Static, so one setting applies to every table view at once; each new view also resets it
	 * from the "general.colorize-links" preference.
	 */
	public static boolean highlight = false;

	public static void setHighlight(boolean highlight) {
		AbstractTableView.highlight = highlight;
	}

	/**
	 * Wraps the bean model in a new ViewTableModel, passing false as its second argument.
	 */
	protected AbstractTableView(String id, String title, Icon icon,
			IBeanModel<V> beanModel) {
		this(id, title, icon, new ViewTableModel<V>(beanModel, false));
	}

	protected AbstractTableView(String id, String title, Icon icon,
			ViewTableModel<V> tableModel) {
		super(id, title, icon);
		this.tableModel = tableModel;
		// The DataHandler revalidates actions on every model change and scrolls to newly inserted
		// rows.
		this.tableModel.addTableModelListener(new DataHandler());
		// The table field is assigned only in createTablePanel, so it must already exist when this
		// runs or this line throws a NullPointerException.
		table.setModel(this.tableModel);

		table.setDragEnabled(true);
		table.setDropMode(DropMode.ON);
		table.setTransferHandler(new ViewTransferHandler());

		// Publishes the view's standard actions; they must be in the action map by now, and
		// validateActions then sets their enabled state for the empty table.
		addAction(getActionMap().get("create"));
		addAction(getActionMap().get("edit"));
		addAction(getActionMap().get("delete"));
		addAction(getActionMap().get("cut"));
		addAction(getActionMap().get("copy"));
		addAction(getActionMap().get("paste"));

		validateActions();
		installListeners();

		highlight = Resources.getBooleanPreference("general.colorize-links");
	}

	/**
	 * One handler serves both directions: workbench selection changes update the table, and table
	 * selection changes update the workbench.
	 */
	private void installListeners() {
		SelectedObjectsHandler selectedObjectsHandler = new SelectedObjectsHandler();
		EcolegoWorkbench.getSelectionManager().addPropertyChangeListener(
				selectedObjectsHandler);
		table.getSelectionModel().addListSelectionListener(
				selectedObjectsHandler);

		// Created only for its side effects; no reference to it is kept here.
		new TransferActionHandler(this);
	}

	protected class SelectedObjectsHandler implements PropertyChangeListener,
			ListSelectionListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {

			// "selected-data-objects" carries the new selection list, while "selected-sub-system"
			// only triggers a filter refresh so that sub-system filters follow the new choice.
			if ("selected-data-objects".equals(evt.getPropertyName())) {
				List<IDataObject> dataObjects = (List<IDataObject>) evt
						.getNewValue();
				setSelectedObjects(dataObjects);
			} else if ("selected-sub-system".equals(evt.getPropertyName())) {
				// Skipped while a selection update is already in progress, so refreshing filters
				// cannot feed back into the selection cycle.
				if (!isSelectionChanging()) {
					if (getFilterView() != null) {
						setSelectionChanging(true);
						getFilterView().refreshFilters();
						setSelectionChanging(false);
					}
				}
			}
		}

		// Selection of object in table changed, update EcolegoSelectionManager
		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Ignores events caused by setSelectedObjects pushing the workbench selection into the
			// table, which would otherwise be sent straight back.
			if (isSelectionChanging()) {
				return;
			}

			if (e.getValueIsAdjusting()) {
				return;
			}

			try {
				setSelectionChanging(true);
				int[] viewRows = table.getSelectedRows();
				List<IDataObject> objects = new ArrayList<IDataObject>();
				for (int row : viewRows) {
					// Selected rows are view indices; the bean list is indexed by model row, so
					// each one is converted before lookup, and unmappable rows are skipped.
					int modelRow = table.convertRowIndexToModel(row);
					if (modelRow == -1) {
						continue;
					}
					objects.add(tableModel.getBeanAt(modelRow));
				}
				// Sends the full selection, even an empty list, so clearing the table selection
				// clears the workbench selection too.
				EcolegoWorkbench.getSelectionManager()
						.setSelectedDataObjects(objects);
			} catch (Exception ex) {
				Resources.log("Failed to update selected objects", ex);
				ex.printStackTrace();
			} finally {
				setSelectionChanging(false);
			}

		}
	}

	@Override
	public void notifyProjectChanged(EcolegoProject oldProject,
			EcolegoProject newProject) {
		// Detaches from the old project before loading the new one so bulk-change events from a
		// closed project no longer reach this view.
		if (oldProject != newProject) {

			if (oldProject != null) {
				oldProject.removePropertyChangeListener("data-changing",
						massiveDataChangeHandler);
			}

			setBeans(newProject != null ? getModel(newProject) : null);

			if (newProject != null) {
				// The handler is created once and reused across projects, so
				// removePropertyChangeListener on a later switch finds the same instance.
				if (massiveDataChangeHandler == null) {
					massiveDataChangeHandler = new MassiveDataChangeHandler();
				}
				newProject.addPropertyChangeListener("data-changing",
						massiveDataChangeHandler);
			}

			updateFilterPanel();

		}
	}

	/**
	 * Called with true when a bulk change starts and false when it ends; only the end triggers
	 * action validation and a filter reload, so those run once per batch instead of per item.
	 */
	public void handleMassiveDataChanged(boolean changing) {
		tableModel.setDataChanging(changing);
		if (!changing) {
			validateActions();
			updateFilterPanel();
		}
	}

	protected void updateFilterPanel() {
		// Does nothing while a bulk change is running; handleMassiveDataChanged calls it again
		// once the change ends.
		if (filterView != null && !tableModel.isDataChanging()) {
			EcolegoProject project = Util.getProject();
			filterView.readValues(project != null ? project.getDataModel()
					: null);
		}
	}

	@Override
	public Object getNextObject(Object o) {
		// Moves through rows in displayed (sorted and filtered) order and wraps around. With 5
		// visible rows, an object at view row 4 yields the object at view row 0. Returns null for
		// fewer than 2 rows, or when the object is absent or filtered out.
		if (table.getRowCount() < 2) {
			return null;
		}
		int modelIndex = ((ViewTableModel) tableModel).indexOf(o);
		if (modelIndex != -1) {
			int viewIndex = table.convertRowIndexToView(modelIndex);
			if (viewIndex != -1) {
				viewIndex = (viewIndex + 1) % table.getRowCount();
				modelIndex = table.convertRowIndexToModel(viewIndex);
				return tableModel.getBeanAt(modelIndex);
			}
		}
		return null;
	}

	@Override
	public Object getPreviousObject(Object o) {
		// Mirror of getNextObject: view row 0 wraps to the last row, so with 5 rows it yields view
		// row 4.
		if (table.getRowCount() < 2) {
			return null;
		}
		int modelIndex = ((ViewTableModel) tableModel).indexOf(o);
		if (modelIndex != -1) {
			int viewIndex = table.convertRowIndexToView(modelIndex);
			if (viewIndex != -1) {
				viewIndex = (viewIndex > 0 ? viewIndex - 1 : table
						.getRowCount() - 1);
				modelIndex = table.convertRowIndexToModel(viewIndex);
				return tableModel.getBeanAt(modelIndex);
			}
		}
		return null;
	}

	protected void setBeans(DataObjectModel<V> beans) {
		// Selection is cleared and any cell edit stopped before the contents are swapped, so
		// neither refers to rows of the old bean list. A null argument is passed when no project
		// is open.
		table.getSelectionModel().clearSelection();
		if (table.isEditing()) {
			GUIUtil.stopEditing(table);
		}
		tableModel.setBeans(beans);
		// Resizes columns to the new contents, then revalidates actions because the row count and
		// selection have changed.
		table.packAll();
		validateActions();
	}

	/**
	 * Supplies the object list this view shows for a project; called whenever the project changes.
	 */
	public abstract DataObjectModel<V> getModel(EcolegoProject pr);

	@Override
	protected IPopupMenuFactory createPopupMenuFactory() {
		return new TableViewPopupMenuFactory();
	}

	/** Restores state from preferences store */
	@Override
	public void initState() {
		// Column state is keyed by the view title, so views with the same title share stored
		// settings. Failures here are logged and ignored, unlike in storeState.
		super.initState();
		try {
			String tableName = getViewTitle();
			GUIUtil.initStateFromPreferences(tableName, table);
		} catch (Exception e) {
			Resources.log("Failed to init state", e);
			e.printStackTrace();
		}
	}

	/** Stores state to preferences store */
	@Override
	public void storeState() {
		super.storeState();
		String tableTitle = getViewTitle();
		GUIUtil.storeStateToPreferences(tableTitle, table);
	}

	/**
	 * Applies only while the global highlight flag is on, and only to columns whose model class is
	 * Severity. It colours that cell with the default colour for the row object's class.
	 */
	public class BlockTableHighlighter extends AbstractHighlighter {

		@Override
		protected Component doHighlight(Component renderer,
				ComponentAdapter adapter) {
			// The adapter gives view coordinates; the column and row are both converted to model
			// indices before querying the model.
			int col = table.convertColumnIndexToModel(adapter.column);
			Class<?> clazz = tableModel.getColumnClass(col);
			if (AbstractTableView.highlight && Severity.class == clazz) {
				int row = table.convertRowIndexToModel(adapter.row);
				IDataObject bean = (IDataObject) tableModel.getBeanAt(row);
				Color color = DataObjectFactory.getDefaultColor(bean.getClass());
				renderer.setBackground(color);
			}
			return renderer;
		}
	}

	@Override
	public JComponent createContent() {
		return createTablePanel();
	}

	protected JPanel createTablePanel() {
		JPanel panel = ComponentFactory.createPanel(new BorderLayout());

		table = ComponentFactory.createTable();

		// Accept input component used in table (e.g. Combo for edit severity)
		table.setSurrendersFocusOnKeystroke(true);

		// Both predicates convert the rendered view row to a model row, because tableModel is
		// indexed by model position.
		HighlightPredicate isDisabled = new HighlightPredicate() {
			@Override
			public boolean isHighlighted(Component component,
					ComponentAdapter adapter) {

				JXTable table = (JXTable) adapter.getComponent();
				int row = table.convertRowIndexToModel(adapter.row);
				IDataObject o = (IDataObject) tableModel.getBeanAt(row);

				return !o.isImplicitlyEnabled();
			}
		};

		HighlightPredicate isHidden = new HighlightPredicate() {
			@Override
			public boolean isHighlighted(Component component,
					ComponentAdapter adapter) {

				JXTable table = (JXTable) adapter.getComponent();
				int row = table.convertRowIndexToModel(adapter.row);
				IDataObject o = (IDataObject) tableModel.getBeanAt(row);

				return !o.isImplicitlyVisible();
			}
		};

		// Rows whose object is not implicitly visible get these colours, and rows whose object is
		// not implicitly enabled get an italic font. Both can apply to the same row.
		table.addHighlighter(new ColorHighlighter( // only overrides background
				isHidden, Color.white, Color.LIGHT_GRAY));

		table.addHighlighter(new FontHighlighter(isDisabled, table.getFont()
				.deriveFont(Font.ITALIC)));

		table.addHighlighter(new BlockTableHighlighter());

		// Marks rows whose object is currently held in the transfer manager's clipboard, for
		// example after a cut or copy.
		table.addHighlighter(new PainterHighlighter(new ClipboardPredicate(),
				new ClipboardHighlightPainter()));

		// The popup menu is shown by MouseHandler instead
		table.setComponentPopupMenu(null);

		// Besides the SelectedObjectsHandler added in the constructor, this listener only
		// revalidates actions after a selection settles.
		table.getSelectionModel().addListSelectionListener(
				new SelectionHandler());

		table.getSelectionModel().setSelectionMode(
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Row-only selection across several ranges, so getSelectedRows returns whole objects for
		// multi-object operations.
		table.setCellSelectionEnabled(false);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);

		// Registers the view's convert action in the table's own action map so table key bindings
		// can reach it.
		table.getActionMap().put("convert", getActionMap().get("convert"));

		/*
		 * In order to use CUT, COPY and PASTE properly we must make sure that
		 * no other actions share the same keybindings.
		 */

		Action[] actionsToOverride = { getActionMap().get("delete"),
				getActionMap().get("edit"),
				table.getActionMap().get("cut"),
				table.getActionMap().get("copy"),
				table.getActionMap().get("paste") };

		// Each listed action that has an accelerator has that keystroke removed from the table's
		// focused input map. The table then does not consume the key itself. Actions without an
		// accelerator are skipped.
		for (Action action : actionsToOverride) {
			if (action != null && action.getValue(Action.ACCELERATOR_KEY) != null) {
				table.getInputMap().remove(
						(KeyStroke) action.getValue(Action.ACCELERATOR_KEY));
			}
		}

		// Adding the handler to the scroll pane as well as the table is meant to catch clicks on
		// the empty area below the last row.
		JScrollPane pane = ComponentFactory.createScrollPane(table);

		MouseHandler mouseHandler = new MouseHandler();
		table.addMouseListener(mouseHandler);
		pane.addMouseListener(mouseHandler);

		// The view's print action is a BoundAction registered in createActions; adding the table's
		// print action as a listener makes the view action print this table.
		Action printAction = table.getActionMap().get("print");
		((BoundAction) getActionMap().get("print")).addActionListener(printAction);

		panel.add(pane, BorderLayout.CENTER);

		// Subclasses that override createFilterView get a filter bar above the table, and the
		// filter view is then told which table to filter; a null result means no filter bar.
		filterView = createFilterView();
		if (filterView != null) {
			JComponent filterP = filterView.getView();
			panel.add(filterP, BorderLayout.NORTH);
			filterView.setFilteredComponent(table);
		}

		return panel;
	}

	/*
	 * Uses the sub-system of an active sub-system filter as target, otherwise
	 * the selected sub-system.
	 */
	@Override
	public Object getTransferTarget() {
		// Only a visible filter counts. The first SubSystemFilter naming a concrete sub-system
		// wins; its two sentinel choices, all and selected, fall through to the selection
		// manager's sub-system.
		if (getFilterView() != null && getFilterView().isFilterVisible()) {
			List<RowFilter> filters = getFilterView().getFilters();
			if (filters != null) {
				for (RowFilter filter : filters) {
					if (filter instanceof SubSystemFilter) {
						SubSystemFilter subSystemFilter = (SubSystemFilter) filter;
						ISubSystem subSystem = subSystemFilter.getSubSystem();
						if (subSystem != SubSystemFilter.ALL_SUB_SYSTEMS
								&& subSystem != SubSystemFilter.SELECTED_SUB_SYSTEM) {
							return subSystem;
						}
					}
				}
			}
		}
		return EcolegoWorkbench.getSelectionManager().getSubSystem();
	}

	public IFilterView getFilterView() {
		return filterView;
	}

	protected IFilterView createFilterView() {
		return null;
	}

	protected class TableViewPopupMenuFactory extends
			AbstractView.ViewPopupMenuFactory {

		protected TableViewPopupMenuFactory() {
			super();
		}

		/**
		 * Builds a new menu on each call: create, edit, find if present, apply, select-all and
		 * copy-text, then delete only when canDelete allows it, and a debug-only entry.
		 */
		@Override
		public JPopupMenu createMenuImpl(Object o) {
			JPopupMenu menu = ComponentFactory.createPopupMenu("");
			addCreateMenu(menu, o);
			menu.add(ComponentFactory.createMenuItem(getActionMap().get("edit")));
			menu.addSeparator();
			Action find = getActionMap().get("find");
			if (find != null) {
				menu.add(find);
			}
			JMenu applyMenu = GUIUtil.createApplyMenu(AbstractTableView.this);
			menu.add(applyMenu);
			menu.add(ComponentFactory.createMenuItem(getActionMap().get(
					"select-all")));
			menu.add(ComponentFactory.createMenuItem(getActionMap().get(
					ACTION_COPY_TEXT)));

			if (canDelete()) {
				menu.addSeparator();
				menu.add(ComponentFactory.createMenuItem(getActionMap().get(
						"delete")));
			}
			if (ApplicationInfo.isDebug()) {
				menu.addSeparator();
				menu.add(getTable().getActionMap().get("view-in-excel"));
			}
			return menu;
		}

		/**
		 * Hook for subclasses to replace the single create entry, for example with per-type items
		 * based on the clicked object.
		 */
		protected void addCreateMenu(JPopupMenu menu, Object o) {
			menu.add(ComponentFactory.createMenuItem(getActionMap()
					.get("create")));
		}
	}

	@Override
	public void createActions() {
		super.createActions();

		// The create action forwards its events to the subclass's target create action.
		BoundCreateAction createAction = new BoundCreateAction();
		createAction.addActionListener(getTargetCreateAction());
		getActionMap().put("create", createAction);
		getActionMap().put("find", new FindAction());
		getActionMap().put(ACTION_COPY_TEXT, new CopyTextAction());
		getActionMap().put("print",
				new BoundAction(EcolegoLabels.dottify(EcolegoLabels.PRINT)));
		getActionMap().put(ACTION_PACK_ALL, new PackColumnsAction());
		getActionMap().put("convert", new AbstractView.ConvertAction());

		// Registered here under the same keys the constructor publishes and validateActions
		// enables.
		getActionMap().put("cut", new CutAction());
		getActionMap().put("copy", new CopyAction());
		getActionMap().put("paste", new PasteAction());
	}

	public abstract Action getTargetCreateAction();

	@Override
	public void create() {
		/*
		 * We must stop the edting before we can approve the bean value upon
		 * creation.
		 */
		stopTableEditing();
		// Asks the model for a blank bean and hands it to the editor manager together with the
		// workbench's current data model.
		V value = tableModel.createEmptyValue();
		EcolegoWorkbench.getEditorManager().createValue(
				EcolegoWorkbench.getSelectionManager().getDataModel(), value);
	}

	@Override
	public void edit() {
		/*
		 * We must stop the edting before we can approve the bean value upon
		 * creation.
		 */
		stopTableEditing();

		// May be a different object from the selected row; see getEditableValue.
		Object value = getEditableValue();

		if (value != null) {
			EcolegoWorkbench.getEditorManager().editValue(
					EcolegoWorkbench.getSelectionManager().getDataModel(),
					value);
		}
		// After editing, makes the edited object the workbench selection; for an inventory
		// reference this is the inventory, not the reference.
		if (value != null && value instanceof IDataObject) {
			((EcolegoSelectionManager) Workbench.getSelectionManager())
					.setSelectedDataObjects(Arrays
							.asList(new IDataObject[] { (IDataObject) value }));
		}
	}

	@Override
	public void convert() {
		/*
		 * We must stop the edting before we can approve the bean value upon
		 * creation.
		 */
		stopTableEditing();
		// Works on all selected rows, not just the first.
		ConvertDialog.showDialog(getSelectedObjects());
	}

	/**
	 * Reverse resolving selected value for edit. This means for example that
	 * InventoryReferences will return the inventory and drop the
	 * InventoryReference and so forth.
	 * 
	 * @return the bean value to be adjusted in editor
	 */
	private Object getEditableValue() {
		// Uses the lowest selected row only, since getSelectedRow returns the smallest selected
		// index.
		Object value = getSelectedBean();
		if (value != null && value instanceof InventoryReference) {
			value = ((InventoryReference) value).getInventory();
		}
		return value;
	}

	@Override
	public void delete() {
		// Stops cell editing first so a pending edit is not applied to a row that is being
		// deleted.
		stopTableEditing();
		super.delete();
	}

	@Override
	public void enable(boolean enable) {
		stopTableEditing();
		super.enable(enable);
	}

	protected void stopTableEditing() {
		GUIUtil.stopEditing(table);
	}

	@Override
	public void selectAll() {
		GUIUtil.stopEditing(table);
		// Selects by view index, so only rows that pass the current filter are selected.
		table.getSelectionModel().setSelectionInterval(0, table.getRowCount() - 1);
		table.getColumnModel().getSelectionModel().setSelectionInterval(0, table.getColumnCount() - 1);
	}

	public Object getSelectedBean() {
		Object selectedBean = null;
		// getSelectedRow returns the lowest selected view row, or -1 when nothing is selected,
		// which yields null.
		int selectedRow = table.getSelectedRow();
		if (selectedRow != -1) {
			selectedBean = tableModel.getBeanAt(table
					.convertRowIndexToModel(selectedRow));
		}
		return selectedBean;
	}

	public List<?> getSelectedBeans() {
		List<Object> selectedBeans = new ArrayList<Object>();
		int[] selectedRows = table.getSelectedRows();
		// Each row is converted and bounds-checked on its own, and a failure on one row is logged
		// without dropping the others; with no selection the list is empty.
		for (int row : selectedRows) {
			try {
				int index = table.convertRowIndexToModel(row);
				if (index >= 0 && index < tableModel.getRowCount()) {
					selectedBeans.add(tableModel.getBeanAt(index));
				}
			} catch (Exception e) {
				Resources.log("Failed select beans", e);
				e.printStackTrace();
			}
		}
		return selectedBeans;
	}

	@Override
	public Object getTargetObject(TransferHandler.DropLocation dropLocation) {
		JTable.DropLocation location = (JTable.DropLocation) dropLocation;
		// The drop row is a view index; dropping outside any row gives -1 and therefore a null
		// target.
		int row = location.getRow();
		int modelRow = (row != -1 ? table.convertRowIndexToModel(row) : -1);
		if (modelRow == -1) {
			return null;
		}
		return tableModel.getBeanAt(modelRow);
	}

	@Override
	public List<? extends IDataObject> getSelectedObjects() {
		// Unchecked cast; it holds because every bean comes from the model, whose type is bounded
		// by IDataObject.
		return (List<? extends IDataObject>) getSelectedBeans();
	}

	public class SelectionHandler implements ListSelectionListener {
		@Override
		public void valueChanged(ListSelectionEvent lse) {
			// Skips intermediate drag events and bulk data changes; handleMassiveDataChanged
			// validates once when the bulk change ends.
			if (!lse.getValueIsAdjusting() && !tableModel.isDataChanging()) {
				AbstractTableView.this.validateActions();
			}
		}
	}

	public class DataHandler implements TableModelListener {
		@Override
		public void tableChanged(TableModelEvent e) {
			validateActions();
			// For inserts the first inserted model row is scrolled to on a later event, so the
			// conversion runs after the other listeners of this event have finished.
			if (e.getType() == TableModelEvent.INSERT) {
				final int modelIndex = e.getFirstRow();
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						scrollTo(modelIndex);
					}
				});
			}
		}
	}

	public void validateActions() {
		boolean projectSelected = (Workbench.getSelectionManager()
				.getSelectedProject() != null);
		boolean rowSelected = isRowSelected();
		// editable starts as rowSelected and is ANDed with each selected object, so one read-only
		// object disables it; the loop stops at the first false.
		boolean editable = rowSelected;
		List<? extends IDataObject> objects = getSelectedObjects();
		for (int i = 0; editable && i < objects.size(); i++) {
			editable &= objects.get(i).isEditable();
		}
		boolean dataAvailable = table.getRowCount() > 0;
		// Example: two editable rows selected gives merge, extract and tags enabled; one editable
		// row disables only merge; adding a read-only row disables delete, the toggles, merge,
		// extract and tags, while edit stays enabled.
		boolean canMerge = dataAvailable && editable && objects.size() > 1;
		boolean canExtract = dataAvailable && editable && objects.size() > 0;
		boolean canAddTag = dataAvailable && editable && objects.size() > 0;
		boolean canRemoveTag = canAddTag;
		ActionMap actionMap = getActionMap();
		// Every key looked up below must be registered in the action map, here or by the
		// superclass, otherwise setEnabled throws a NullPointerException.
		actionMap.get("create").setEnabled(projectSelected);
		actionMap.get("edit").setEnabled(rowSelected);
		actionMap.get("delete").setEnabled(editable);
		actionMap.get("toggle-enabled").setEnabled(editable);
		actionMap.get("toggle-visible").setEnabled(editable);
		actionMap.get("toggle-editable").setEnabled(rowSelected);
		actionMap.get(ACTION_TOGGLE_PINNED).setEnabled(rowSelected);
		actionMap.get(ACTION_COPY_TEXT).setEnabled(rowSelected);
		actionMap.get("convert").setEnabled(rowSelected);
		actionMap.get("find").setEnabled(dataAvailable);
		actionMap.get("select-all").setEnabled(dataAvailable);
		
		actionMap.get("merge").setEnabled(canMerge);
		actionMap.get("extract-general-variable").setEnabled(canExtract);
		actionMap.get("add-tag").setEnabled(canAddTag);		
		actionMap.get("remove-tag").setEnabled(canRemoveTag);
		actionMap.get("set-category").setEnabled(rowSelected);
		actionMap.get("remove-category").setEnabled(rowSelected);
		
	}

	public boolean isRowSelected() {
		return table.getSelectedRow() != -1;
	}

	@Override
	public void scrollTo(Object o) {
		// Objects not in the model are ignored; otherwise their model index is passed to
		// scrollTo(int).
		int i = ((ViewTableModel) tableModel).indexOf(o);
		if (i != -1) {
			scrollTo(i);
		}
	}

	@Override
	public JComponent getViewComponent() {
		return table;
	}

	public JXTable getTable() {
		return table;
	}

	public BeanTableModelAdapter<V> getTableModel() {
		return tableModel;
	}

	public void scrollTo(int modelIndex) {
		if (modelIndex != -1) {
			// A model row hidden by the filter has no view row and is not scrolled to. The cast
			// requires the table to be an EcolegoTable.
			int row = table.convertRowIndexToView(modelIndex);
			if (row != -1) {
				((EcolegoTable) table).scrollTo(row);
			}
		}
	}

	@Override
	public void setSelectedObjects(List<? extends IDataObject> dataObjects) {
		// Guard against re-entry from this view's own valueChanged, which would otherwise push the
		// selection straight back here.
		if (isSelectionChanging()) {
			return;
		}

		try {
			setSelectionChanging(true);

			ListSelectionModel selectionModel = table.getSelectionModel();
			selectionModel.clearSelection();
			if (dataObjects != null) {
				int scrollTo = -1;
				// Objects not in the model or hidden by the filter are skipped; a null list only
				// clears the selection.
				for (IDataObject o : dataObjects) {

					int modelIndex = tableModel.indexOf(o);

					if (modelIndex != -1) {
						int viewIndex = table.convertRowIndexToView(modelIndex);
						if (viewIndex != -1) {
							selectionModel.addSelectionInterval(viewIndex,
									viewIndex);
							scrollTo = viewIndex;
						}
					}
				}
				// Scrolls to the row of the last object that was actually selected.
				if (scrollTo != -1) {
					table.scrollRowToVisible(scrollTo);
				}
			}
		} finally {
			setSelectionChanging(false);
		}
	}

	public class MouseHandler extends MouseAdapter {

		@Override
		public void mouseReleased(MouseEvent me) {
			// Ignores all clicks while no project is open.
			if (Workbench.getSelectionManager().getSelectedProject() == null) {
				return;
			}

			JXTable table = null;
			if (me.getSource() instanceof JXTable) {
				table = (JXTable) me.getSource();
			} else if (me.getSource() instanceof JViewport) {
				// The table is taken as the viewport's first child.
				table = (JXTable) ((JViewport) me.getSource()).getComponent(0);
			} else {
				return;
			}

			int row = table.rowAtPoint(me.getPoint());
			int col = table.columnAtPoint(me.getPoint());

			if (SwingUtilities.isRightMouseButton(me)) {
				if (row != -1 && col != -1 && row < table.getRowCount()
						&& col < table.getColumnCount()) {
					ListSelectionModel model = table.getSelectionModel();
					// A right-click inside an existing selection keeps it, so the menu acts on
					// every selected row; a click outside selects only the clicked row.
					if (!model.isSelectedIndex(row)) {
						table.setRowSelectionInterval(row, row);
					}
				}

				JPopupMenu menu = getPopupMenuFactory().createMenu(
						getSelectedBean());
				GUIUtil.showMenu(table, menu, me);
			} else if (me.getClickCount() == 2 && row != -1 && col != -1) {
				int modelRow = table.convertRowIndexToModel(row);
				int modelCol = table.convertColumnIndexToModel(col);
				if (modelRow != -1 && modelCol != -1
						&& !table.getModel().isCellEditable(modelRow, modelCol)) {
					AbstractTableView.this.edit();
				}
			}
		}
	}

	/**
	 * A bound action that can be added to an action will automatically forward
	 * an update of the enabled status.
	 */
	private class BoundCreateAction extends BoundAction {
		public BoundCreateAction() {
			ActionRepository.decorate(this, "CreateAction");
		}
	}

	/**
	 * Delegates to the EcolegoTable's own find, so the table must be an EcolegoTable.
	 */
	private class FindAction extends AbstractActionExt {

		public FindAction() {
			ActionRepository.decorate(this, "FindAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			((EcolegoTable) table).find();
		}
	}

	private class CopyTextAction extends AbstractActionExt {

		public CopyTextAction() {
			ActionRepository.decorate(this, "CopyTextAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			GUIUtil.copyTextToClipboard(table);
		}
	}

	/**
	 * Text comes from the message bundle rather than the action repository used by the other
	 * actions.
	 */
	public class PackColumnsAction extends AbstractAction {

		public PackColumnsAction() {
			super(
					EcolegoMessages
							.getString("AbstractTableView.PackColumnsLabel"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			table.packAll();
		}
	}

	private class ClipboardPredicate implements HighlightPredicate {

		@Override
		public boolean isHighlighted(Component component,
				ComponentAdapter adapter) {

			JXTable table = (JXTable) adapter.getComponent();
			int row = table.convertRowIndexToModel(adapter.row);
			IDataObject o = (IDataObject) tableModel.getBeanAt(row);
			// Checks the transfer manager's clipboard every time a cell renders, so highlights
			// follow clipboard changes on the next repaint.
			return TransferManager.getInstance().inClipboard(o);

		}
	}

	private class MassiveDataChangeHandler implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// The event value must be a non-null Boolean: true when a bulk change starts, false
			// when it ends.
			boolean changing = ((Boolean) evt.getNewValue()).booleanValue();
			handleMassiveDataChanged(changing);
		}
	}
}
