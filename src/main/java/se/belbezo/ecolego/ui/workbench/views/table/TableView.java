/*
 * Shows the selected project's result tables as tabs, one per Table in its TablesModel.
 * createPanel builds each tab: a JXTable over a ResultTableModelAdapter with number formatting,
 * highlighters, the popup menu, double-click handling and a controls panel matched to the table's
 * type. Two listeners keep the view current: selection changes rebuild a quick-view table that
 * always sits at tab and model index 0, and result-model changes re-run validateActions. The
 * selected tab is the shared state: getSelectedTable, getSheetName and every export, clone and
 * copy action read it. Exports write that tab to an xlsx or text file on a background worker with
 * a progress dialog, or open it as a temporary xlsx.
 */
package se.belbezo.ecolego.ui.workbench.views.table;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.renderer.DefaultTableRenderer;
import org.jdesktop.swingx.renderer.StringValue;

import se.belbezo.ecolego.db.AsciiExportUtil;
import se.belbezo.ecolego.db.ExcelExportUtil;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.ApplicationInfo;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.CompareTable;
import se.belbezo.ecolego.presentation.CorrelationOverviewTable;
import se.belbezo.ecolego.presentation.CorrelationTable;
import se.belbezo.ecolego.presentation.IndexTable;
import se.belbezo.ecolego.presentation.RawDataTable;
import se.belbezo.ecolego.presentation.StatisticsTable;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.TimeTable;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.presentation.model.TablesModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.ecolego.simulation.model.ResultModelListener;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.table.DecimalFormatCellRenderer;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.actions.DecoratedAction;
import se.belbezo.ecolego.ui.workbench.views.AbstractTabbedView;
import se.belbezo.ecolego.ui.workbench.views.DoubleClickHandler;
import se.belbezo.ecolego.ui.workbench.views.IControlsPanel;
import se.belbezo.ecolego.ui.workbench.views.TabbedPaneViewContainer;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.IProgressSupport;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;

/**
 * Tabbed view whose tab index is used directly as an index into the project's TablesModel, so tab
 * order and model order must stay aligned.
 */
public class TableView extends AbstractTabbedView<Table> {

	/**
	 * Identifier passed to the superclass constructor.
	 */
	public static final String ID = "Tables";

	public static final String TITLE = Labels.TABLES;

	/**
	 * Keys looked up in ActionRepository, not in this view's own ActionMap.
	 */
	public static final String ACTION_CREATE_COMPARE_TABLE = "create-compare-table";
	public static final String ACTION_CREATE_TIME_TABLE = "create-time-table";
	public static final String ACTION_CREATE_INDEX_TABLE = "create-index-table";
	public static final String ACTION_CREATE_CORRELATION_TABLE = "create-correlation-table";
	public static final String ACTION_CREATE_RAW_DATA_TABLE = "create-raw-data-table";
	public static final String ACTION_CREATE_STATISTICS_TABLE = "create-statistics-table";
	public static final String ACTION_CREATE_CORRELATION_OVERVIEW_TABLE = "create-correlation-overview-table";

	/**
	 * Keys into this view's own ActionMap, registered in createActions and read by createMenu and
	 * validateActions.
	 */
	public static final String ACTION_COPY_ITERATION_TO_PROJECT = "add-iteration-to-project";
	public static final String ACTION_EXPORT_TABLE_EXCEL = "export-table-excel";
	public static final String ACTION_EXPORT_TABLE_ASCII = "export-table-ascii";
	public static final String ACTION_OPEN_IN_EXCEL = "open-in-excel";
	public static final String ACTION_CLONE = "clone";

	/**
	 * Created lazily and then reused, so notifyProjectChanged removes the same instance it added
	 * to the previous project's result model.
	 */
	private ResultModelListener resultsHandler;
	private SelectedOutputsHandler selectedOutputsHandler;

	public TableView() {
		super(ID, TITLE, Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/TableView16.png"));
		// Registers for selection changes once, at construction; the quick-view table is built
		// from them.
		EcolegoWorkbench.getSelectionManager().addPropertyChangeListener(getSelectedOutputsHandler());
	}

	@Override
	protected void addTitleBarActions() {
		addAction(ActionRepository.get(ACTION_CREATE_TIME_TABLE));
		addAction(ActionRepository.get(ACTION_CREATE_INDEX_TABLE));
		addAction(ActionRepository.get(ACTION_CREATE_COMPARE_TABLE));
		addAction(ActionRepository.get(ACTION_CREATE_STATISTICS_TABLE));
		addAction(ActionRepository.get(ACTION_CREATE_CORRELATION_TABLE));
		addAction(ActionRepository.get(ACTION_CREATE_RAW_DATA_TABLE));
		// The correlation overview table can only be created when Initializer.isAnalysis() is
		// true; createMenu applies the same check.
		if (Initializer.isAnalysis()) {
			addAction(ActionRepository.get(ACTION_CREATE_CORRELATION_OVERVIEW_TABLE));
		}
		// Edit and delete come from this view's ActionMap, which super.createActions fills, not
		// from ActionRepository.
		addAction(getActionMap().get("edit"));
		addAction(getActionMap().get("delete"));
	}

	@Override
	public TablesModel getModel(EcolegoProject project) {
		// Returns null when no project is given.
		return project != null ? project.getPresentationModel().getTablesModel() : null;
	}

	@Override
	public JPopupMenu createMenu() {
		ActionMap map = getActionMap();
		JPopupMenu menu = ComponentFactory.createPopupMenu();
		// Holds the create actions; GUIUtil.sortLastSection reorders the submenu after the last
		// entry is added.
		JMenu createMenu = ComponentFactory.createMenu(new DecoratedAction("CreateMenuAction"));
		createMenu.add(ComponentFactory.createMenuItem((ActionRepository.get(ACTION_CREATE_TIME_TABLE)), createMenu));
		createMenu.add(ComponentFactory.createMenuItem((ActionRepository.get(ACTION_CREATE_INDEX_TABLE)), createMenu));
		createMenu.add(ComponentFactory.createMenuItem((ActionRepository.get(ACTION_CREATE_COMPARE_TABLE)), createMenu));
		createMenu.add(ComponentFactory.createMenuItem((ActionRepository.get(ACTION_CREATE_STATISTICS_TABLE)),
				createMenu));
		createMenu.add(ComponentFactory.createMenuItem((ActionRepository.get(ACTION_CREATE_CORRELATION_TABLE)),
				createMenu));
		createMenu.add(ComponentFactory.createMenuItem((ActionRepository.get(ACTION_CREATE_RAW_DATA_TABLE)), createMenu));
		if (Initializer.isAnalysis()) {
			createMenu.add(ActionRepository.get(ACTION_CREATE_CORRELATION_OVERVIEW_TABLE));
		}
		GUIUtil.sortLastSection(createMenu);
		menu.add(createMenu);

		menu.add(ComponentFactory.createMenuItem(map.get("edit")));
		// The copy-iteration submenu is only shown when ApplicationInfo.isDebug() is true,
		// although its action is always registered and can still be triggered.
		if (ApplicationInfo.isDebug()) {
			JMenu copyMenu = ComponentFactory.createMenu(new DecoratedAction("CopyToProjectMenuAction"));
			copyMenu.add(ComponentFactory.createMenuItem(map.get(ACTION_COPY_ITERATION_TO_PROJECT)));
			menu.add(copyMenu);
		}
		menu.add(ComponentFactory.createMenuItem(map.get(ACTION_CLONE)));
		menu.add(ComponentFactory.createMenuItem(map.get("delete")));
		menu.addSeparator();
		JMenu exportMenu = ComponentFactory.createMenu(new DecoratedAction("ExportTableMenuAction"));
		exportMenu.add(ComponentFactory.createMenuItem(map.get(ACTION_EXPORT_TABLE_EXCEL)));
		exportMenu.add(ComponentFactory.createMenuItem(map.get(ACTION_EXPORT_TABLE_ASCII)));
		menu.add(exportMenu);
		menu.add(ComponentFactory.createMenuItem(map.get(ACTION_OPEN_IN_EXCEL)));
		return menu;
	}

	@Override
	public int getInitSide() {
		return 4;
	}

	@Override
	public JComponent getViewComponent() {
		return null;
	}

	@Override
	public void createActions() {
		// super must run first because it registers the edit and delete actions. validateActions
		// calls setEnabled on every key registered here, so a key left unregistered would fail
		// with a null action there.
		super.createActions();
		getActionMap().put(ACTION_CLONE, new CloneAction());
		getActionMap().put(ACTION_COPY_ITERATION_TO_PROJECT, new CopyIterationToProjectAction());
		getActionMap().put(ACTION_EXPORT_TABLE_ASCII, new ExportTableToAsciiAction());
		getActionMap().put(ACTION_EXPORT_TABLE_EXCEL, new ExportTableToExcelAction());
		getActionMap().put(ACTION_OPEN_IN_EXCEL, new ViewTableAction());
	}

	@Override
	public void notifyProjectChanged(EcolegoProject old, EcolegoProject newProject) {
		// Moves the results listener from the old project's result model to the new one; either
		// project may be null, for example when the first project opens or the last one closes.
		super.notifyProjectChanged(old, newProject);
		if (old != null) {
			old.getSimulationModel().getResultModel().removeResultModelListener(getResultsHandler());
		}
		if (newProject != null) {
			newProject.getSimulationModel().getResultModel().addResultModelListener(getResultsHandler());
		}
	}

	private ResultModelListener getResultsHandler() {
		if (resultsHandler == null) {
			resultsHandler = new ResultsHandler();
		}
		return resultsHandler;
	}

	private PropertyChangeListener getSelectedOutputsHandler() {
		if (selectedOutputsHandler == null) {
			selectedOutputsHandler = new SelectedOutputsHandler();
		}
		return selectedOutputsHandler;
	}

	/**
	 * Builds one tab. The OutputReference renderer turns references into text through the current
	 * result model. The intersection cast makes that lambda Serializable, because
	 * DefaultTableRenderer expects a serializable StringValue.
	 */
	@Override
	public JPanel createPanel(Table tableChart) {
		JXTable table = createTable(tableChart);

		// Set renderers
		table.setDefaultRenderer(OutputReference.class,
				new DefaultTableRenderer((StringValue & Serializable) value -> {
					return PresentationObjectFactory.toString(Util.getResultModel(),
							(OutputReference) value);
						}));

		configureFormat(tableChart, table);
		configureHighlighters(tableChart, table);
		table.setComponentPopupMenu(getPopupMenu());
		table.addMouseListener(new DoubleClickHandler(this));

		// The panel matches the table's concrete type; createControlsPanel returns null for any
		// other type.
		IControlsPanel<?, ?> controlsP = createControlsPanel(tableChart, table);

		return new TabbedPaneViewContainer(ComponentFactory.createScrollPane(table), controlsP);
	}

	/**
	 * Rebuilds the highlighter list from the table's four flags and replaces the component's
	 * existing set. If every flag is off, an empty array removes all highlighting.
	 */
	public static void configureHighlighters(Table table, JXTable component) {
		List<Highlighter> highlighters = new ArrayList<>();
		if (table.isHighlightHighest()) {
			highlighters.add(new TableValueHighlighter(TableValueHighlighter.PREDICATE_HIGHEST_VALUE,
					TableValueHighlighter.HIGHEST_BACKGROUND));
		}
		if (table.isHighlightLowest()) {
			highlighters.add(
					new TableValueHighlighter(TableValueHighlighter.PREDICATE_LOWEST_VALUE, TableValueHighlighter.LOWEST_BACKGROUND));
		}
		if (table.isHighlightConditions()) {
			highlighters.add(new TableValueHighlighter(TableValueHighlighter.PREDICATE_MATCHING_CONDITION,
					TableValueHighlighter.MATCHING_CONDITION_BACKGROUND));
		}
		if (table.isHighlightFirst()) {
			highlighters.add(new CorrelationTableValueHighlighter());
		}
		component.setHighlighters(highlighters.toArray(new Highlighter[highlighters.size()]));
		component.revalidate();
		component.repaint();
	}

	/**
	 * Only cells whose column class is Double get the table's decimal format; other column classes
	 * keep their renderers.
	 */
	public static void configureFormat(Table tableChart, JXTable table) {
		table.setDefaultRenderer(Double.class, new DecimalFormatCellRenderer(tableChart.getFormat()));
		table.revalidate();
		table.repaint();
	}

	@Override
	protected void disposeViewComponent(Component c) {
		JXTable table = getTable((JScrollPane) c);
		table.setComponentPopupMenu(null);
		((ResultTableModelAdapter) table.getModel()).setData(null);
	}

	/**
	 * Static factory that builds the table component without any view state. Header reordering is
	 * disabled so view column indices stay equal to model indices. CopyIterationToProjectAction
	 * relies on this when it reads column 0 and maps the selected column to a column info.
	 */
	public static JXTable createTable(Table table) {
		ResultTableModelAdapter model = new ResultTableModelAdapter(table);
		JXTable component = ComponentFactory.createTable(model);
		component.getTableHeader().setReorderingAllowed(false);
		component.setColumnControlVisible(false);
		// Switches to a monospaced font but keeps the current style and size, so digits line up in
		// columns.
		component.setFont(new Font("monospaced", component.getFont().getStyle(), component.getFont().getSize()));
		configureHighlighters(table, component);
		return component;
	}

	/**
	 * Replaces the quick-view table at index 0 with one built from the selected references. It
	 * does nothing when the list is empty, when the preference is off, or when the first
	 * reference's context is missing.
	 */
	public void createQuickTable(EcolegoProject p, List<OutputReference> refs) {
		if (refs.size() == 0)
			return;
		if (Resources.getBooleanPreference("table.create-quickview")) {
			OutputReference first = refs.get(0);
			SimulationContext firstContext = p.getSimulationModel().getContext(first.getContextId());
			if (firstContext == null)
				return;
			boolean allFromOne = true;
			boolean allConstant = true;
			boolean allVectors = true;
			// Walks every reference to fold its flags. A reference whose context is missing is
			// skipped. A reference whose context exists but has no output info ends the method
			// without building a table.
			for (int i = 0; i < refs.size(); i++) {
				OutputReference ref = refs.get(i);
				allFromOne &= Util.safeEquals(ref.getContextId(), first.getContextId())
						&& ref.getOutputId().equals(first.getOutputId());
				SimulationContext context = p.getSimulationModel().getContext(ref.getContextId());
				if (context != null) {
					OutputInfo info = context.getOutputInfo(ref.getOutputId());
					if (info == null)
						return;
					// allConstant stays true only while every resolved output is time-independent;
					// it alone chooses the table type below.
					allConstant &= !info.isTimeDependent();
					allVectors &= info.getDimension() == 1;
				}
			}
			firstContext.getOutputInfo(first.getOutputId());
			// The expanded reference set can be larger than the selection. At 99 entries the table
			// is built without asking; at 150 the user must confirm a warning that shows the
			// count.
			List<OutputReference> allRefs = SimulationUtil.getOutputReferenceSet(p.getSimulationModel(), refs);
			// Large quick views need confirmation
			if (allRefs.size() < 100
					|| Dialogs.confirm(PresentationObjectFactory.QUICK_VIEW, String.format(
							EcolegoMessages.getString("TableView.LargeTableWarningMessage"), allRefs.size()),
							"table.create-large-quickview")) {
				Table table = null;
				// Example: two selected outputs, one time-dependent, make allConstant false, so a
				// time table is built. If all outputs are constant, an index table is built
				// instead.
				if (allConstant) {
					table = p.getPresentationModel().getFactory().createIndexTable(PresentationObjectFactory.QUICK_VIEW,
							refs.toArray(new OutputReference[refs.size()]));
				} else {
					table = p.getPresentationModel().getFactory().createTimeTable(PresentationObjectFactory.QUICK_VIEW,
							refs.toArray(new OutputReference[refs.size()]));
				}

				if (table != null) {
					// set(0, ...) overwrites the previous quick view rather than adding a tab; tab
					// 0 is then selected to show it.
					p.getPresentationModel().getTablesModel().set(0, table);
					getTabbedPane().setSelectedIndex(0);
				}
			}
		}
	}

	/**
	 * Picks the controls panel by testing instanceof in a fixed order. The first match wins, and a
	 * table of any unlisted type gets null.
	 */
	public static IControlsPanel<? extends Table, JXTable> createControlsPanel(Table table, JXTable tableView) {
		if (table instanceof TimeTable) {
			return new TimeTableControlsPanel((TimeTable) table, tableView);
		} else if (table instanceof IndexTable) {
			return new IndexTableControlsPanel((IndexTable) table, tableView);
		} else if (table instanceof CompareTable) {
			return new CompareTableControlsPanel((CompareTable) table, tableView);
		} else if (table instanceof StatisticsTable) {
			return new StatisticsTableControlsPanel((StatisticsTable) table, tableView);
		} else if (table instanceof RawDataTable) {
			return new RawDataTableControlsPanel((RawDataTable) table, tableView);
		} else if (table instanceof CorrelationTable) {
			return new CorrelationTableControlsPanel((CorrelationTable) table, tableView);
		} else if (table instanceof CorrelationOverviewTable) {
			return new CorrelationOverviewTableControlsPanel((CorrelationOverviewTable) table, tableView);
		}
		return null;
	}

	/*
	 * Selected table
	 */

	public JTable getSelectedTable() {
		JXTable table = null;
		JComponent tablePanel = (JComponent) getTabbedPane().getSelectedComponent();
		if (tablePanel != null) {
			JScrollPane pane = (JScrollPane) tablePanel.getComponent(0);
			table = getTable(pane);
		}
		return table;
	}

	private JXTable getTable(JScrollPane pane) {
		// The viewport's view is the JXTable built by createTable.
		return (JXTable) pane.getViewport().getView();
	}

	/*
	 * Actions
	 */
	public String getSheetName() {
		int i = getTabbedPane().getSelectedIndex();
		return getTabbedPane().getTitleAt(i);
	}

	/**
	 * Routes the menu action to exportToExcel.
	 */
	public class ExportTableToExcelAction extends AbstractAction {

		public ExportTableToExcelAction() {
			ActionRepository.decorate(this, "ExportTableToExcelAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			exportToExcel();
		}

	}

	/**
	 * Exports the selected tab to xlsx, first offering plain text for large tables. Option 1
	 * (Excel) is the default, so small tables skip the dialog.
	 */
	public void exportToExcel() {
		JTable table = getSelectedTable();

		String name = getSheetName();

		File defaultFile = new File(name + ".xlsx");

		int exportOption = 1;
		// Counts cells as columns times rows. For example, 20 columns by 600 rows gives 12000,
		// which is over 10000 and shows the dialog.
		if (table.getModel().getColumnCount() * table.getModel().getRowCount() > 10000) {
			String message = EcolegoMessages.getString("TableView.LargeFileWarningDialogMessage");

			// The returned index follows the options array: 0 is text, 1 is Excel and 2 is cancel.
			// Cancel, or closing the dialog (-1), matches neither branch below, so nothing is
			// exported.
			exportOption = JOptionPane.showOptionDialog(Workbench.getFrame(), message,
					EcolegoMessages.getString("TableView.LargeFileWarningDialogTitle"), JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE, null,
					new Object[] { EcolegoMessages.getString("TableView.TabSeparatedTextOption"),
							EcolegoMessages.getString("TableView.ExcelOption"), EcolegoLabels.CANCEL },
					"Export tab-separated-text");

		}
		if (exportOption == 0) {
			exportToASCII();
		} else if (exportOption == 1) {

			File file = FileChooserUtil.showSaveFileChooserDialog(EcolegoWorkbench.getFrame(), defaultFile,
					new FileFilter[] { FileChooserUtil.EXCEL_FILTER_EXTENDED });
			// A null file means the save chooser was dismissed, so no worker is started.
			if (file != null) {
				ExportToExcelWorker worker = new ExportToExcelWorker(name, file, table);
				ProgressDialog.execute(EcolegoMessages.getString("TableView.ExportToExcelProgressDialogMessage"), worker);
			}
		}
	}

	/**
	 * Runs the Excel export off the event thread. Unlike the text worker, it receives the JTable
	 * itself rather than its model.
	 */
	public class ExportToExcelWorker extends ReportingSwingWorker<Void, Void> {
		private final JTable params;
		private final File file;
		private final String name;

		public ExportToExcelWorker(String name, File file, JTable tableModel) {
			this.name = name;
			params = tableModel;
			this.file = file;
		}

		@Override
		public Void doInBackground() throws Exception {
			new ExcelExportUtil(name, file).export(params, getProgressSupport());
			return null;
		}

		@Override
		public void done() {
			// get() rethrows any failure from doInBackground wrapped in an ExecutionException.
			// This method runs on the event thread, where the error dialog can be shown.
			try {
				get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				Dialogs.exception(EcolegoMessages.getString("TableView.ErrorExportingToFileDialogTitle"), e);
			}
		}
	}

	/**
	 * Action for export results to ASCII.
	 */
	public class ExportTableToAsciiAction extends AbstractAction {

		public ExportTableToAsciiAction() {
			ActionRepository.decorate(this, "ExportTableToAsciiAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			exportToASCII();
		}

	}

	/**
	 * Same flow as exportToExcel without the size check. It is also the target of option 0 in the
	 * large-table dialog there.
	 */
	public void exportToASCII() {
		JTable table = getSelectedTable();
		String name = getSheetName();
		File defaultFile = new File(name + ".txt");
		File file = FileChooserUtil.showSaveFileChooserDialog(EcolegoWorkbench.getFrame(), defaultFile,
				new FileFilter[] { FileChooserUtil.TEXT_FILTER });
		if (file != null) {
			ExportToASCIIWorker worker = new ExportToASCIIWorker(file, table.getModel());
			ProgressDialog.execute(EcolegoMessages.getString("TableView.ExportAsTextProgressDialogMessage"),
					worker);
		}
	}

	/**
	 * Runs the text export off the event thread on the table's model.
	 */
	public class ExportToASCIIWorker extends ReportingSwingWorker<Void, Void> {
		private final TableModel params;
		private final File file;

		public ExportToASCIIWorker(File file, TableModel tableModel) {
			params = tableModel;
			this.file = file;
		}

		@Override
		public Void doInBackground() throws Exception {
			new AsciiExportUtil(file).export(params, getProgressSupport());
			return null;
		}

		@Override
		public void done() {
			try {
				get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				Dialogs.exception(EcolegoMessages.getString("TableView.ErrorExportingToFileDialogTitle"), e);
			}
		}
	}

	/**
	 * Action for opening the selected table as a temporary Excel file.
	 */
	public class ViewTableAction extends AbstractAction {

		public ViewTableAction() {
			ActionRepository.decorate(this, "ViewTableAction");
		}

		public String getSheetName() {
			int i = getTabbedPane().getSelectedIndex();
			return getTabbedPane().getTitleAt(i);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			JTable table = getSelectedTable();

			String name = getSheetName();

			try {
				// Square brackets and colons in the tab title become underscores before the title
				// is used as the temp file prefix and sheet name.
				name = name.replace("[", "_");
				name = name.replace("]", "_");
				name = name.replace(":", "_");
				File file = Resources.createTempFile(name, ".xlsx");
				new ExcelExportUtil(name, file).export(table, IProgressSupport.NULL_SUPPORT);

				Desktop.getDesktop().browse(file.toURI());
			} catch (Exception e1) {
				Dialogs.exception(e1);
			}
		}
	}

	/**
	 * Re-evaluates action enablement from the tab count and selection. Tab 0 holds the quick view,
	 * which may be edited, cloned and exported but not deleted. For example, with three tabs and
	 * tab 0 selected, only delete is disabled.
	 */
	@Override
	protected void validateActions() {
		super.validateActions();
		boolean tablesAvailable = getTabbedPane().getTabCount() > 0;
		boolean quickViewSelected = tablesAvailable && getTabbedPane().getSelectedIndex() == 0;
		ActionMap actionMap = getActionMap();
		actionMap.get("edit").setEnabled(tablesAvailable);
		actionMap.get(ACTION_CLONE).setEnabled(tablesAvailable);
		actionMap.get("delete").setEnabled(tablesAvailable && !quickViewSelected);
		actionMap.get(ACTION_EXPORT_TABLE_ASCII).setEnabled(tablesAvailable);
		actionMap.get(ACTION_EXPORT_TABLE_EXCEL).setEnabled(tablesAvailable);
		actionMap.get(ACTION_OPEN_IN_EXCEL).setEnabled(tablesAvailable);
	}

	/*
	 * Event handling
	 */

	private class ResultsHandler implements ResultModelListener {

		@Override
		public void changeOccured(ResultModelEvent event) {
			validateActions();
		}

	}

	/**
	 * Only the "selected-output-references" property is handled. It needs a selected project and a
	 * non-empty reference list before rebuilding the quick view.
	 */
	private class SelectedOutputsHandler implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("selected-output-references")) {
				EcolegoProject p = EcolegoWorkbench.getSelectionManager().getSelectedProject();
				if (p != null) {
					List<OutputReference> refs = EcolegoWorkbench.getSelectionManager().getSelectedOutputReference();
					if (refs != null && refs.size() > 0) {
						createQuickTable(p, refs);
					}
				}
			}
		}

	}

	/**
	 * Deep-copies the selected tab's Table through PresentationObjectFactory.copy and appends it
	 * to the end of the TablesModel. The tab index is taken as the model index.
	 */
	class CloneAction extends AbstractAction {

		public CloneAction() {
			ActionRepository.decorate(this, "CloneTableMenuAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			int index = getTabbedPane().getSelectedIndex();
			if (index != -1) {
				EcolegoProject project = EcolegoWorkbench.getSelectionManager().getSelectedProject();
				Table table = project.getPresentationModel().getTablesModel().get(index);
				Table clone = PresentationObjectFactory.copy(table);
				project.getPresentationModel().getTablesModel().add(clone);
			}
		}
	};

	/**
	 * Copies one iteration of a raw data table into the project's parameters. It does nothing for
	 * other table types or when no row is selected.
	 */
	class CopyIterationToProjectAction extends AbstractAction {
		public CopyIterationToProjectAction() {
			ActionRepository.decorate(this, "FullIterationToProjectMenuAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			int index = getTabbedPane().getSelectedIndex();
			if (index != -1) {
				EcolegoProject project = EcolegoWorkbench.getSelectionManager().getSelectedProject();
				Table table = project.getPresentationModel().getTablesModel().get(index);
				if (!(table instanceof RawDataTable)) {
					return;
				}
				JTable tableComponent = getSelectedTable();
				final int row = tableComponent.getSelectedRow();
				if (row == -1) {
					return;
				}
				// Column 0 holds the 1-based iteration number, which is shifted to 0-based. For
				// example, a row showing 5 gives iteration 4, and the confirmation still shows 5.
				int iteration = ((Integer) tableComponent.getValueAt(row, 0)).intValue() - 1;

				boolean ok = Dialogs.confirm(String
						.format(EcolegoMessages.getString("TableView.ConfirmOverwriteDeterministicDataDialogMessage"),
								iteration + 1));
				if (ok) {
					try {
						int col = tableComponent.getSelectedColumn();
						// Shifts the view column back by one to skip the iteration column when
						// mapping to a column info. For example, selected column 3 maps to column
						// info 2, while column 0 stays 0.
						if (col > 0) {
							col--;
						}
						OutputReference ref = table.getColumnInfo(col).getOutputReference();
						// Only the reference's context is used; the iteration from that context's
						// results is copied into the project's parameters.
						SimulationUtil.copyResultToParameters(project, ref.getContextId(), iteration);

						Dialogs.message(EcolegoMessages.getString("TableView.ValuesCopiedDialogMessage"));
					} catch (Exception ex) {
						ex.printStackTrace();
						Dialogs.exception(EcolegoMessages.getString("TableView.ValuesNotCopiedErrorDialogMessage"),
								ex);
					}
				}
			}
		}
	};

	@Override
	public void create() {
	}
}
