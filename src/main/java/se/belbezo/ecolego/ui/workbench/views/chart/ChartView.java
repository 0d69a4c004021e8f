/*
 * Shows each chart of the selected project's chart model as a tab, where each tab holds a
 * JFreeChart panel and a controls panel that fits the chart's type. A selection-manager listener
 * keeps a quick-view chart in tab 0 in step with the selected output references. It reuses and
 * updates that chart in place when its kind still fits, and otherwise replaces it with a new one.
 * A result-model listener, moved to each new project when the project changes, re-runs
 * validateActions so the clone, export, open-in-spreadsheet, edit and delete actions follow
 * whether there are any tabs and whether tab 0 is selected. The static helpers createChart,
 * setSubTitle and addLegend turn a domain Chart into a titled, legend-bearing JFreeChart.
 */
package se.belbezo.ecolego.ui.workbench.views.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableModel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItemSource;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.block.RectangleConstraint;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.title.Title;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.Size2D;

import se.belbezo.ecolego.db.ExcelExportUtil;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.CorrelationPieChart;
import se.belbezo.ecolego.presentation.CorrelationTimeChart;
import se.belbezo.ecolego.presentation.HistogramChart;
import se.belbezo.ecolego.presentation.MorrisChart;
import se.belbezo.ecolego.presentation.ScatterChart;
import se.belbezo.ecolego.presentation.TimeChart;
import se.belbezo.ecolego.presentation.TornadoChart;
import se.belbezo.ecolego.presentation.model.ChartModel;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.ecolego.simulation.model.ResultModelListener;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.actions.DecoratedAction;
import se.belbezo.ecolego.ui.workbench.views.AbstractTabbedView;
import se.belbezo.ecolego.ui.workbench.views.DoubleClickHandler;
import se.belbezo.ecolego.ui.workbench.views.IControlsPanel;
import se.belbezo.ecolego.ui.workbench.views.TabbedPaneViewContainer;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.facilialib.db.ExportException;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.StringUtil;

public class ChartView extends AbstractTabbedView<Chart> {

	/**
	 * This class only looks these create keys up in ActionRepository and never registers them
	 * itself.
	 */
	public static final String ACTION_CREATE_TIME_CHART = "create-time-chart";
	public static final String ACTION_CREATE_SCATTER_CHART = "create-scatter-chart";
	public static final String ACTION_CREATE_HISTOGRAM_CHART = "create-histogram";
	public static final String ACTION_CREATE_TORNADO_CHART = "create-tornado-chart";
	public static final String ACTION_CREATE_CORRELATION_TIME_CHART = "create-correlation-time-chart";
	public static final String ACTION_CREATE_MORRIS_CHART = "create-morris-chart";

	public static final String ACTION_CREATE_CORRELATION_PIE_CHART = "create-correlation-pie-chart";
	/**
	 * Unlike the create keys, these two and ACTION_CLONE are put into this view's own ActionMap by
	 * createActions.
	 */
	public static final String ACTION_EXPORT_CHART = "export-chart";
	public static final String ACTION_OPEN_CHART_IN_EXCEL = "open-chart-in-excel";

	public static final String TITLE = EcolegoLabels.CHARTS;
	public static final String ID = "Charts"; // Not translated

	public static final String ACTION_CLONE = "clone";

	/**
	 * Both listeners are built lazily by their getters, so the instance that is later removed is
	 * the same one that was added.
	 */
	private ResultModelListener resultsHandler;
	private SelectedOutputsHandler selectedOutputsHandler;
	private DoubleClickHandler doubleClickHandler;

	/**
	 * Registering here means the quick view follows output selection from the moment the view
	 * exists.
	 */
	public ChartView() {
		super(ID, TITLE,
				Resources
						.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/ChartView16.png"));
		Workbench.getSelectionManager().addPropertyChangeListener(
				getSelectedOutputsHandler());
	}

	/**
	 * The edit and delete entries come from this view's ActionMap, while the three create buttons
	 * come from the global repository.
	 */
	@Override
	protected void addTitleBarActions() {
		addAction(ActionRepository.get(ACTION_CREATE_TIME_CHART));
		addAction(ActionRepository.get(ACTION_CREATE_SCATTER_CHART));
		addAction(ActionRepository.get(ACTION_CREATE_HISTOGRAM_CHART));
		addAction(getActionMap().get("edit"));
		addAction(getActionMap().get("delete"));
	}

	@Override
	public int getInitSide() {
		// Side of the workbench the view is initially docked to
		return 4;
	}

	/**
	 * Moving the listener from the old result model to the new one means only the current
	 * project's result changes revalidate the actions. Either project may be null on its own.
	 */
	@Override
	public void notifyProjectChanged(EcolegoProject old, EcolegoProject project) {
		super.notifyProjectChanged(old, project);
		if (old != null) {
			old.getSimulationModel().getResultModel()
					.removeResultModelListener(getResultsHandler());
		}
		if (project != null) {
			project.getSimulationModel().getResultModel()
					.addResultModelListener(getResultsHandler());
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
	 * Any result-model change, whatever its kind, only re-evaluates which actions are enabled.
	 */
	private class ResultsHandler implements ResultModelListener {
		/*
		 * @see
		 * se.belbezo.ecolego.simulation.model.ResultModelListener#changeOccured
		 * (se.belbezo.ecolego.simulation.model.ResultModelEvent)
		 */
		@Override
		public void changeOccured(ResultModelEvent event) {
			validateActions();
		}
	}

	/**
	 * Reacts only to the "selected-output-references" property, and only while the
	 * "chart.create-quickview" preference is on.
	 */
	private class SelectedOutputsHandler implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if ("selected-output-references"
					.equals(evt.getPropertyName())
					&& Resources
							.getBooleanPreference("chart.create-quickview")) {
				final EcolegoProject p = (EcolegoProject) Workbench.getSelectionManager()
						.getSelectedProject();
				final List<OutputReference> refs = ((EcolegoSelectionManager) Workbench
						.getSelectionManager()).getSelectedOutputReference();
				// An empty or missing selection leaves the current quick view as it is.
				if (p != null && refs != null && refs.size() > 0) {
					Chart chart = createQuickView(p);
					if (chart != null) {
						final ChartModel chartModel = p
								.getPresentationModel().getChartModel();
						// A different object means the factory built a new chart, which is
						// installed in the model. The same object means it was updated in place,
						// so a synthetic data-changed event with index -1 is fired to make it
						// redraw.
						if (chart != chartModel.getQuickView()) {
							chartModel.setQuickView(chart);
						} else {
							chart.notifyDataChanged(new ResultModelEvent(this,
									-1, null, null));
						}
						// Tab 0 holds the quick view; validateActions makes the same assumption
						// when it disables delete.
						getTabbedPane().setSelectedIndex(0);
					}
				}
			}
		}

		/**
		 * Returns the existing quick chart unchanged, which may be null, if the user declines the
		 * large-chart warning. Otherwise it updates the existing chart when its type matches the
		 * data or builds a new one.
		 */
		private Chart createQuickView(EcolegoProject project) {
			ResultModel resultModel = project.getSimulationModel()
					.getResultModel();
			Chart quickChart = project.getPresentationModel()
					.getChartModel().getQuickView();
			// refs is the raw selection, and allRefs is the set SimulationUtil expands from it;
			// the expanded set is used only for the size check.
			OutputReference[] refs = getOutputReferenceArray();
			final List<OutputReference> allRefs = SimulationUtil
					.getOutputReferenceSet(project.getSimulationModel(),
							refs);
			// With 99 expanded references no dialog appears. With 100 or more the user is asked,
			// and the count is formatted into the message.
			if (allRefs.size() < 100
					|| Dialogs.confirm(
							PresentationObjectFactory.QUICK_VIEW,
							String.format(
									EcolegoMessages
											.getString("ChartView.LargeChartWarningMessage"),
									allRefs.size()),
							"chart.create-large-quickview")) {
				
				PresentationObjectFactory factory = project
						.getPresentationModel().getFactory();
				// Clearing the description makes setSubTitle fall back to the chart's default
				// comment.
				if (quickChart != null) {
					quickChart.setDescription(null);
				}
				// A histogram fits only when no selected output is time-dependent and every
				// expanded reference is probabilistic; anything else gets a time chart.
				if (isConstantAndProbabilistic(resultModel, refs)) {
					if (quickChart != null
							&& quickChart instanceof HistogramChart) {
						// The panel's JFreeChart was built with the old description, so its titles
						// must be refreshed after an in-place update. A newly created chart gets
						// its titles when createPanel builds it.
						factory.updateChartDataset(
								(HistogramChart) quickChart, refs);
						updateQuickChartTitle();
					} else {
						quickChart = factory.createHistogramChart(
								PresentationObjectFactory.QUICK_VIEW,
								getOutputReferenceArray());
					}
				} else {
					if (quickChart != null
							&& quickChart instanceof TimeChart) {
						factory.updateChartDataset(
								(TimeChart) quickChart, refs);
						updateQuickChartTitle();
					} else {
						quickChart = factory.createTimeChart(
								PresentationObjectFactory.QUICK_VIEW,
								getOutputReferenceArray());
					}
				}
			}
			return quickChart;
		}

		/**
		 * Assumes tab 0 holds a TabbedPaneViewContainer wrapping a ChartPanel. setSubTitle removes
		 * every subtitle, and JFreeChart counts legends as subtitles, so the legend has to be
		 * added back afterwards.
		 */
		private void updateQuickChartTitle() {
			TabbedPaneViewContainer container = (TabbedPaneViewContainer) getTabbedPane().getComponentAt(0);
			ChartPanel chart = (ChartPanel) container.getViewComponent();
			setSubTitle(getQuickView(), chart.getChart());
			if (getQuickView().getLegendPosition() != null) {
				addLegend(getQuickView(), chart.getChart());
			}
		}

		/**
		 * Reads the quick view of whichever project is selected now, not the project passed to
		 * createQuickView.
		 */
		private Chart getQuickView() {
			EcolegoProject p = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
			return p.getPresentationModel().getChartModel().getQuickView();
		}

		/**
		 * Returns true for an empty array because the loop never runs. For example, with outputs a
		 * and b where b is time-dependent, the loop stops at b and returns false.
		 */
		public boolean isConstantAndProbabilistic(ResultModel resultModel,
				OutputReference[] refs) {
			for (OutputReference ref : refs) {
				if (resultModel.isTimeDependent(ref)) {
					return false;
				}
				for (OutputReference r : SimulationUtil
						.getOutputReferenceSet(resultModel.getParent(), ref)) {
					if (!resultModel.isProbabilistic(r)) {
						return false;
					}
				}
			}
			return true;
		}
	}

	/**
	 * The generic "create" key is bound to the time-chart action, so a plain create builds a time
	 * chart. validateActions later looks up the three keys added here.
	 */
	@Override
	public void createActions() {
		super.createActions();
		ActionMap actionMap = getActionMap();
		actionMap.put("create", ActionRepository
				.get(ACTION_CREATE_TIME_CHART));
		actionMap.put(ACTION_CLONE, new CloneAction());
		getActionMap().put(ACTION_EXPORT_CHART, new ExportChartAction());
		getActionMap().put(ACTION_OPEN_CHART_IN_EXCEL, new ViewChartAction());
	}

	/**
	 * The ChartPanel arguments are preferred size 680x420, minimum draw size 300x200, maximum draw
	 * size 1680x1054, then buffering on, properties item off, save, print and zoom on, and
	 * tooltips taken from the preference. addPopupMenuItems relies on the menu layout these flags
	 * produce.
	 */
	@Override
	public JPanel createPanel(Chart chart) {
		JFreeChart freeChart = createChart(chart);

		// Initialize from preferences
		boolean tooltips = Resources.getBooleanPreference("chart.tooltips");

		// Instantiate chart panel
		ChartPanel chartPanel = new ChartPanel(freeChart, 680, 420, 300, 200,
				1680, 1054, true, false, true, true, true, tooltips);

		// Set initial delay to one millisecond
		chartPanel.setInitialDelay(1);

		// Add listeners
		chartPanel.addMouseListener(lazilyCreateDoubleClickHandler());

		// Add menu items
		addPopupMenuItems(chartPanel.getPopupMenu());

		// Create the control panel
		IControlsPanel<?, ?> controlsP = createControlsPanel(chart, freeChart);

		// Create the panel containing chart panel and controls panel
		return new TabbedPaneViewContainer(chartPanel, controlsP);
	}

	/**
	 * One handler instance is shared by the mouse listeners of all chart panels.
	 */
	private MouseListener lazilyCreateDoubleClickHandler() {
		if (doubleClickHandler == null ) {
			doubleClickHandler = new DoubleClickHandler(this);
		}
		return doubleClickHandler;
	}

	/**
	 * Returns the model from which the properties are to be read.
	 * 
	 * @param project
	 *            the current {@linkplain EcolegoProject project}
	 * @return the model from which the properties are to be read or
	 *         <code>null</code> if <code>project == null</code>
	 */
	@Override
	public ChartModel getModel(EcolegoProject project) {
		return project != null ? project.getPresentationModel()
				.getChartModel() : null;
	}

	/**
	 * Creates and returns a menu from which the content of the view can be
	 * manipulated.
	 * 
	 * @return a menu from which the content of the view can be manipulated
	 */
	@Override
	public JPopupMenu createMenu() {
		ActionMap map = getActionMap();
		JPopupMenu menu = ComponentFactory.createPopupMenu();
		JMenu createMenu = ComponentFactory
				.createMenu(EcolegoLabels.CREATE);
		createMenu.add(ComponentFactory.createMenuItem(ActionRepository
				.get(ACTION_CREATE_TIME_CHART), createMenu));
		createMenu.add(ComponentFactory.createMenuItem(ActionRepository
				.get(ACTION_CREATE_SCATTER_CHART), createMenu));
		createMenu.add(ComponentFactory.createMenuItem(ActionRepository
				.get(ACTION_CREATE_HISTOGRAM_CHART), createMenu));
		createMenu.add(ComponentFactory.createMenuItem(ActionRepository
				.get(ACTION_CREATE_TORNADO_CHART), createMenu));
		if (Initializer.isAnalysis()) {
			createMenu.add(ComponentFactory.createMenuItem(ActionRepository
					.get(ACTION_CREATE_CORRELATION_PIE_CHART), createMenu));
			createMenu.add(ComponentFactory.createMenuItem(ActionRepository
					.get(ACTION_CREATE_CORRELATION_TIME_CHART), createMenu));
		}
		GUIUtil.sortLastSection(createMenu);
		menu.add(createMenu);
		menu.add(map.get("edit"));
		menu.add(map.get(ACTION_CLONE));
		menu.add(map.get(ACTION_EXPORT_CHART));
		menu.add(map.get(ACTION_OPEN_CHART_IN_EXCEL));
		menu.addSeparator();
		menu.add(map.get("delete"));

		return menu;
	}

	/**
	 * The fixed indices follow the JFreeChart popup built with the flags in createPanel: 0 copy, 1
	 * save as, 3 print, 5 zoom in, 6 zoom out, 8 auto range. Inside each submenu they are 0 both
	 * axes, 2 domain and 3 range.
	 */
	private void addPopupMenuItems(JPopupMenu menu) {
		ActionMap map = getActionMap();

		// Create mnemonics
		JMenuItem copyItem = (JMenuItem) menu.getComponent(0);
		copyItem.setMnemonic('C');

		JMenuItem saveAsItem = (JMenuItem) menu.getComponent(1);
		saveAsItem.setMnemonic('S');

		JMenuItem printItem = (JMenuItem) menu.getComponent(3);
		printItem.setMnemonic('P');

		// Mnemonics for zoom in
		JMenu zoomInMenu = (JMenu) menu.getComponent(5);
		zoomInMenu.setMnemonic('I');

		JMenuItem bothItem = (JMenuItem) zoomInMenu.getPopupMenu().getComponent(
				0);
		bothItem.setMnemonic('B');
		JMenuItem domainItem = (JMenuItem) zoomInMenu.getPopupMenu()
				.getComponent(2);
		domainItem.setMnemonic('D');

		JMenuItem rangeItem = (JMenuItem) zoomInMenu.getPopupMenu()
				.getComponent(3);
		rangeItem.setMnemonic('R');

		// Mnemonics for zoom out
		JMenu zoomOutMenu = (JMenu) menu.getComponent(6);
		zoomOutMenu.setMnemonic('O');

		bothItem = (JMenuItem) zoomOutMenu.getPopupMenu().getComponent(0);
		bothItem.setMnemonic('B');
		domainItem = (JMenuItem) zoomOutMenu.getPopupMenu().getComponent(2);
		domainItem.setMnemonic('D');

		rangeItem = (JMenuItem) zoomOutMenu.getPopupMenu().getComponent(3);
		rangeItem.setMnemonic('R');

		// Mnemonics for auto scale
		JMenu autoMenu = (JMenu) menu.getComponent(8);
		autoMenu.setMnemonic('A');

		bothItem = (JMenuItem) autoMenu.getPopupMenu().getComponent(0);
		bothItem.setMnemonic('B');
		domainItem = (JMenuItem) autoMenu.getPopupMenu().getComponent(2);
		domainItem.setMnemonic('D');

		rangeItem = (JMenuItem) autoMenu.getPopupMenu().getComponent(3);
		rangeItem.setMnemonic('R');

		// The view's own entries take slots 0 to 5 ahead of the JFreeChart items: the create
		// submenu, a separator, edit, clone, export and open in spreadsheet. Delete is appended
		// last after a separator.
		JMenu createMenu = ComponentFactory
				.createMenu(new DecoratedAction("CreateChartMenu"));
		createMenu.add(ComponentFactory.createMenuItem(ActionRepository
				.get(ACTION_CREATE_TIME_CHART), createMenu));
		createMenu.add(ComponentFactory.createMenuItem(ActionRepository
				.get(ACTION_CREATE_SCATTER_CHART), createMenu));
		createMenu.add(ComponentFactory.createMenuItem(ActionRepository
				.get(ACTION_CREATE_HISTOGRAM_CHART), createMenu));
		createMenu.add(ComponentFactory.createMenuItem(ActionRepository
				.get(ACTION_CREATE_TORNADO_CHART), createMenu));
		if (Initializer.isAnalysis()) {
			createMenu.add(ComponentFactory.createMenuItem(ActionRepository
					.get(ACTION_CREATE_CORRELATION_PIE_CHART), createMenu));
			createMenu.add(ComponentFactory.createMenuItem(ActionRepository
					.get(ACTION_CREATE_CORRELATION_TIME_CHART), createMenu));
		}
		menu.add(createMenu, 0);
		menu.add(new JPopupMenu.Separator(), 1);
		menu.add(ComponentFactory.createMenuItem(map.get("edit"), menu), 2);
		menu.add(ComponentFactory.createMenuItem(map.get(ACTION_CLONE), menu),
				3);
		menu.add(ComponentFactory.createMenuItem(map.get(ACTION_EXPORT_CHART),
				menu), 4);
		menu.add(ComponentFactory.createMenuItem(map
				.get(ACTION_OPEN_CHART_IN_EXCEL), menu), 5);
		menu.addSeparator();
		menu.add(ComponentFactory.createMenuItem(map.get("delete"), menu));
	}

	/**
	 * Emptying the popup and setting the chart to null detaches the panel from its JFreeChart,
	 * which ChartPanel does by removing its change listener from the old chart.
	 */
	@Override
	protected void disposeViewComponent(Component c) {
		if (c instanceof ChartPanel) {
			ChartPanel panel = (ChartPanel) c;
			panel.getPopupMenu().removeAll();
			panel.setChart(null);
		}
	}

	/**
	 * Does nothing without a selected project. Otherwise a blank time chart goes to the editor
	 * manager together with the presentation model it belongs to.
	 */
	@Override
	public void create() {
		final EcolegoProject p = (EcolegoProject) Workbench.getSelectionManager()
				.getSelectedProject();
		if (p != null) {
			Chart chart = p.getPresentationModel().getFactory()
					.createTimeChart();
			Workbench.getEditorManager().createValue(
					p.getPresentationModel(), chart);
		}
	}

	/**
	 * The title is dropped when the name is the quick-view name or just the chart's type name, as
	 * for a chart the user never renamed. The legend flag is false because addLegend installs its
	 * own size-capped legend instead.
	 */
	public static JFreeChart createChart(Chart chart) {
		String title = chart.getName();
		if (!StringUtil.isEmpty(title)
				&& (PresentationObjectFactory.QUICK_VIEW.equals(title)
						|| DataObjectFactory.getTypeName(chart.getClass())
								.equals(title))) {
			title = null;
		}
		// The title uses the look-and-feel label font enlarged to 14 points; subtitles keep the
		// plain label font.
		Font font = UIManager.getFont("Label.font").deriveFont(14f);
		JFreeChart freeChart = new JFreeChart(title, font, chart.getPlot(),
				false /* no legend */);

		setSubTitle(chart, freeChart);
		if (chart.getLegendPosition() != null) {
			addLegend(chart, freeChart);
		}
		// Each chart gets its own drawing supplier from the factory, which sets the series paints
		// and shapes for its plot.
		chart.getPlot().setDrawingSupplier(
				PresentationObjectFactory.getDrawingSupplier(chart));
		freeChart.setBackgroundPaint(Color.white);
		return freeChart;
	}

	/**
	 * Uses the description if there is one, otherwise the chart's default comment, and adds no
	 * subtitle if both are empty.
	 */
	private static void setSubTitle(Chart chart, JFreeChart freeChart) {
		String subTitle = chart.getDescription();

		if (StringUtil.isEmpty(subTitle)) {
			subTitle = chart.getDefaultComment();
		}
		// Remove sub-titles
		for (int i = freeChart.getSubtitleCount() - 1; i >= 0; i--) {
			Title title = freeChart.getSubtitle(i);
			freeChart.removeSubtitle(title);
		}
		if (!StringUtil.isEmpty(subTitle)) {
			TextTitle subtitle = new TextTitle(subTitle);
			Font font = UIManager.getFont("Label.font");
			subtitle.setFont(font);
			freeChart.addSubtitle(subtitle);
		}
	}

	/**
	 * Dispatches on the runtime chart type and returns null for any other chart type.
	 */
	public static IControlsPanel createControlsPanel(Chart chart,
			JFreeChart freeChart) {
		if (chart instanceof TimeChart)
			return new TimeChartControlsPanel((TimeChart) chart, freeChart);
		else if (chart instanceof ScatterChart)
			return new ScatterChartControlsPanel((ScatterChart) chart, freeChart);
		else if (chart instanceof HistogramChart)
			return new HistogramChartControlsPanel((HistogramChart) chart,
					freeChart);
		else if (chart instanceof TornadoChart)
			return new TornadoChartControlsPanel((TornadoChart) chart,
					freeChart);
		else if (chart instanceof CorrelationPieChart)
			return new CorrelationPieChartControlsPanel(
					(CorrelationPieChart) chart, freeChart);
		else if (chart instanceof CorrelationTimeChart)
			return new CorrelationTimeChartControlsPanel(
					(CorrelationTimeChart) chart, freeChart);
		else if (chart instanceof MorrisChart)
			return new MorrisChartControlPanel(
					(MorrisChart) chart, freeChart);
		else
			return null;
	}

	/**
	 * The legend sits on the edge the chart specifies, with a one-unit margin and a plain block
	 * border.
	 */
	public static void addLegend(Chart chart, JFreeChart freeChart) {
		final LegendTitle legend = new MaxSizeLegendTitle(chart.getPlot());
		legend.setMargin(new RectangleInsets(1, 1, 1, 1));
		legend.setBorder(new BlockBorder());
		legend.setPosition(chart.getLegendPosition());
		freeChart.addLegend(legend);
	}

	/**
	 * Caps the reported legend size to half the available width when docked left or right, or half
	 * the height when docked top or bottom. For example, a right-hand legend wanting 400 wide in a
	 * 600-wide constraint reports 300. Layout still runs against the full constraint, so only the
	 * reported size is clipped.
	 */
	static public class MaxSizeLegendTitle extends LegendTitle {

		public MaxSizeLegendTitle(LegendItemSource source) {
			super(source);
		}

		@Override
		public Size2D arrange(Graphics2D g2, RectangleConstraint constraint) {
			double w = constraint.getWidth();
			double h = constraint.getHeight();
			double nw = w;
			double nh = h;
			if (getPosition() == RectangleEdge.LEFT
					|| getPosition() == RectangleEdge.RIGHT) {
				nw = w / 2;
			} else {
				nh = h / 2;
			}
			Size2D size = super.arrange(g2, constraint);
			return new Size2D(Math.min(size.width, nw), Math.min(size.height,
					nh));
		}
	}

	/**
	 * Returns an empty array rather than null when nothing is selected, so callers can loop over
	 * the result directly.
	 */
	public static OutputReference[] getOutputReferenceArray() {
		List<OutputReference> refs = EcolegoWorkbench
				.getSelectionManager().getSelectedOutputReference();
		if (refs != null) {
			return refs.toArray(new OutputReference[refs.size()]);
		} else {
			return new OutputReference[0];
		}
	}

	/**
	 * The selected tab's title names the default file, so a tab titled "Dose" suggests
	 * "Dose.xlsx".
	 */
	public class ExportChartAction extends AbstractAction {

		public ExportChartAction() {
			ActionRepository.decorate(this, "ExportChartAction");
		}

		public String getSheetName() {
			int i = getTabbedPane().getSelectedIndex();
			return getTabbedPane().getTitleAt(i);
		}

		public void actionPerformed(final ActionEvent e) {
			Chart chart = getSelectedChart();
			TableModel[] models = chart.getTableData();
			// Nothing happens for charts with no table data or when the file chooser is cancelled.
			// Export errors are shown in a dialog.
			if (models != null) {
				String name = getSheetName();
				File defaultFile = new File(name + ".xlsx");
				File file = FileChooserUtil.showSaveFileChooserDialog(
						EcolegoWorkbench.getFrame(),
						defaultFile,
						new FileFilter[] { FileChooserUtil.EXCEL_FILTER_EXTENDED });
				if (file != null) {
					try {
						new ExcelExportUtil(file).export(models);
					} catch (ExportException ee) {
						Dialogs.exception(EcolegoMessages
								.getString("ChartView.ExportErrorDialogTitle"),
								ee);
					}
				}
			}
		}
	}

	/**
	 * The tab index is used directly as the chart-model index, so the tabs must follow the model's
	 * order. Returns null when no tab is selected.
	 */
	public Chart getSelectedChart() {
		Chart chart = null;
		int index = getTabbedPane().getSelectedIndex();
		if (index != -1) {
			EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager()
					.getSelectedProject();
			chart = project.getPresentationModel().getChartModel()
					.get(index);
		}
		return chart;
	}

	/**
	 * Writes the table data to a temporary spreadsheet and opens it with the desktop's default
	 * application. I/O and export failures are only logged and printed, with no dialog.
	 */
	public class ViewChartAction extends AbstractAction {

		public ViewChartAction() {
			ActionRepository.decorate(this, "ViewChartAction");
		}

		public String getSheetName() {
			int i = getTabbedPane().getSelectedIndex();
			return getTabbedPane().getTitleAt(i);
		}

		public void actionPerformed(final ActionEvent e) {
			Chart chart = getSelectedChart();
			TableModel[] models = chart.getTableData();
			if (models != null) {
				try {
					File file = Resources.createTempFile("hej", ".xlsx");
					new ExcelExportUtil(file).export(models);
					Desktop.getDesktop().open(file);
				} catch (IOException ee) {
					Resources.log("Failed to export chart data", ee);
					ee.printStackTrace();
				} catch (ExportException ee) {
					Resources.log("Failed to export chart data", ee);
					ee.printStackTrace();
				}
			}
		}
	}

	/**
	 * Stand-alone launcher run on the event thread: it initializes the application, opens a
	 * project file and adds a histogram with 40 bins at time point 50 over a single output "a".
	 * Any exception is only printed.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					Initializer.init(false);
					File file = new File("C:\\Development\\",
							"probably.eco");
					EcolegoProject project = (EcolegoProject) Workspace
							.getWorkspace().openProject(file);
					HistogramChart chart = project.getPresentationModel()
							.getFactory().createHistogramChart("Test", "Tust",
									"Tast");
					chart.getDataset().setNumberOfBins(40);
					chart.getDataset().setTimePoint(50d);
					List<OutputReference> i = new ArrayList<OutputReference>();
					i.add(OutputReference.create(
							new ContextReference(null, null), "a"));
					chart.getDataset().setOutputs(i);
					project.getPresentationModel().getChartModel()
							.add(chart);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		});
	}

	@Override
	public JComponent getViewComponent() {
		return null;
	}

	/**
	 * Copies the selected chart through the factory and appends the copy to the chart model. Does
	 * nothing when no tab is selected.
	 */
	class CloneAction extends AbstractAction {
		public CloneAction() {
			ActionRepository.decorate(this, "CloneMenuAction");
		}

		public void actionPerformed(ActionEvent e) {
			EcolegoProject project = (EcolegoProject) Workbench
					.getSelectionManager().getSelectedProject();
			Chart chart = getSelectedChart();
			if (chart != null) {
				Chart clone = PresentationObjectFactory.copy(chart);
				project.getPresentationModel().getChartModel().add(clone);
			}
		}
	}

	/**
	 * Export, open, edit and clone need at least one tab. Delete is also disabled while tab 0, the
	 * quick view, is selected, so with only the quick view open delete stays off.
	 */
	@Override
	protected void validateActions() {
		super.validateActions();
		boolean chartsAvailable = getTabbedPane().getTabCount() > 0;
		boolean quickViewSelected = chartsAvailable
				&& getTabbedPane().getSelectedIndex() == 0;
		ActionMap actionMap = getActionMap();
		actionMap.get(ACTION_EXPORT_CHART).setEnabled(chartsAvailable);
		actionMap.get(ACTION_OPEN_CHART_IN_EXCEL).setEnabled(chartsAvailable);
		actionMap.get("edit").setEnabled(chartsAvailable);
		actionMap.get(ACTION_CLONE).setEnabled(chartsAvailable);
		actionMap.get("delete").setEnabled(
				chartsAvailable && !quickViewSelected);
	}
}
