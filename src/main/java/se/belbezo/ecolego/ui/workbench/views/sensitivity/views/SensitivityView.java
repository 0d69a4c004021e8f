/*
 * Builds a sensitivity-analysis workbench view with a column of collapsible navigation panels on
 * the left and a workspace on the right that shows one sub-view at a time. Sub-view classes are
 * registered under string ids, created lazily by reflection and cached, so each id maps to one
 * instance for the life of the content. Clicking a navigation button opens that sub-view under a
 * title bar. For views flagged at registration, it also makes sure the chart and table dock frames
 * are open. Before a view is first opened for a project, the user may be asked to switch the
 * simulation type to sensitivity analysis; a project change re-arms that question and is forwarded
 * to the cached sub-views.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockableHolderPanel;
import com.jidesoft.docking.DockingManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.VerticalLayout;
import org.jdesktop.swingx.painter.Painter;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoViewManager;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.dialogs.ParameterCreatorDialog;
import se.belbezo.ecolego.ui.workbench.views.AbstractView;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.SensGuiUtil;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.components.ScenarioSelector;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.components.SensitivitySettingsTitleBar;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.components.collapsiblePanel.CollapsibleComponent;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.components.collapsiblePanel.CollapsibleMultiButtonPanel;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.components.collapsiblePanel.CollapsiblePanelGroup;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.components.collapsiblePanel.MyMenuHeaderItem;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.components.collapsiblePanel.MyMenuItem;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.components.collapsiblePanel.RoundedCornerRectanglePainter;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView.SensMethodSettingsView;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.parameterSelectionView.ParameterSelectionView;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.parameterValuesView.ParameterValuesView;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.resultViews.SensitivityInputView;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.resultViews.SensitivityOutputsView;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.resultViews.SensitivityResultView;
import se.belbezo.ecolego.ui.workbench.views.simulation.SensitivityAnalysisSimulationAction;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.Resources;

@SuppressWarnings("serial")
public class SensitivityView extends AbstractView {
	

	/**
	 * Background for the collapsible area of each navigation sub-panel, applied in initButton.
	 */
	private static final Color BACKGROUNDCOLOR_TASKPANEL=new Color(230,230,230);

	
	/**
	 * Static, so the once-per-project check in checkSensSimulationType is shared by every instance
	 * of this view; it is set after the first check and cleared in notifyProjectChanged.
	 */
	private static boolean hasCheckedSens = false;
	
	public static String ID = "Sensitivity";
	public static String TITLE = Labels.SENSITIVITY_ANALYSIS;
	private JPanel mainPane;
	private JPanel controlPanel;
	private JPanel workspacePanel;
	ParameterCreatorDialog creator;
	PropertyChangeListener equationChangeHandler;
	public boolean highlightBlocks = true;
		
	/**
	 * Cache of sub-view instances by id, filled on demand by getView.
	 */
	private HashMap<String,AbstractSensView> views;
	
	/**
	 * Registry of sub-view classes by id; createView only instantiates ids found here.
	 */
	private HashMap<String, Class<? extends AbstractSensView>> viewClasses;
	/**
	 * Per id, whether opening that sub-view also brings up the Charts and Tables frames.
	 */
	private HashMap<String, Boolean> showGraphWhenOpened;
	
	private final Color BACKGROUNDCOLOR = SensGuiUtil.getMainBackGroundColor();
	
	/**
	 * Passing a null old project binds the view to whatever project is selected now, and also
	 * clears hasCheckedSens.
	 */
	public SensitivityView() {
		super(ID,TITLE,Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Sensitivity16.png"));
		this.notifyProjectChanged(null, EcolegoWorkbench.getSelectionManager().getSelectedProject());
	}
	
	/**
	 * If the project is already set up for sensitivity analysis, the simulation action is selected
	 * directly; otherwise the user is asked, and the action is selected only on confirmation. The
	 * flag is set even when the user declines, so the question is not repeated on every view
	 * switch. A null project skips everything and leaves the flag unset.
	 */
	private void checkSensSimulationType(EcolegoProject project) {
		if (project!=null && !hasCheckedSens) {
			boolean change = false;
			if (!project.getDataModel().getSimulationSettings().isSensitivityAnalysis()) { 
				change = Dialogs.confirm(this,EcolegoLabels.SENSITIVITY_ANALYSIS,EcolegoMessages.getString("SensitivityView.ChangeToSensitivityDialogMessage"));
			} else {
				change = true;
			}
			if (change) {
				SensitivityAnalysisSimulationAction action = (SensitivityAnalysisSimulationAction) ActionRepository.get("sensitivity-analysis-simulation");
				action.setSelected(true);
			}
			hasCheckedSens = true;
		}
	}
	
	/**
	 * Only sub-views already created receive the change. Resetting the flag makes the next
	 * openView ask about the simulation type again.
	 */
	@Override
	public void notifyProjectChanged(EcolegoProject old,EcolegoProject project) {
		super.notifyProjectChanged(old,project);
		for (AbstractSensView view : views.values()) {
			view.notifyProjectChanged(old, project);
		}		
		hasCheckedSens = false;
	}
	
	/**
	 * Read from the workbench selection on every call rather than stored, so it follows the
	 * currently selected project.
	 */
	public static EcolegoProject getProject() {
		return EcolegoWorkbench.getSelectionManager().getSelectedProject();
	}

	@Override
	public int getInitSide() {
		return 8;
	}
	
	/**
	 * The first request for an id creates and caches the instance; later requests return the same
	 * object.
	 */
	private AbstractSensView getView(String id) {
		AbstractSensView view = views.get(id);
		if (view==null) {
			view = createView(id);
			views.put(id, view);
		}
		return view;
	}
	
	/**
	 * Instantiates the registered class through its no-argument constructor. An unregistered id
	 * raises an Error, which the catch clauses below do not handle; reflection failures are
	 * printed and yield null.
	 */
	private AbstractSensView createView(String id) {
		AbstractSensView inst = null;
		try {
			Class<? extends AbstractSensView> foundClass = viewClasses.get(id);
			
			if (foundClass==null) {
				throw new Error("View id was not found in list of registred views: "+id);
			}
			
			inst = foundClass.newInstance();
			
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}		
		return inst;
	}
	
	/**
	 * The raw Class parameter accepts any class; only AbstractSensView subclasses are registered
	 * below.
	 */
	private void registerView(String id, Class viewClass, Boolean showGraphWhenOpened) {
		viewClasses.put(id, viewClass);
		this.showGraphWhenOpened.put(id, showGraphWhenOpened);
	}
	
	/**
	 * Recreates all three maps, dropping any previously cached sub-views. This must run before the
	 * navigation panels are built, because each button's action looks up its view to get the icon.
	 */
	private void configureViews() {
		showGraphWhenOpened = new HashMap<String, Boolean>();
		viewClasses = new HashMap<String, Class<? extends AbstractSensView>>();
		views = new HashMap<String, AbstractSensView>();
		
		registerView(SensMethodSettingsView.ID, SensMethodSettingsView.class, false);
		registerView(ParameterSelectionView.ID, ParameterSelectionView.class, false);
		registerView(ParameterValuesView.ID, ParameterValuesView.class, false);
		// The input, outputs and results views are flagged true, so opening them also opens the
		// chart and table frames; the three settings views above are not.
		registerView(SensitivityInputView.ID, SensitivityInputView.class, true);
		registerView("OutputsView", SensitivityOutputsView.class, true);
		registerView("ResultsView", SensitivityResultView.class, true);
	}
	
	
	@Override
	public void createActions() {
		super.createActions();
	}
	
	@Override
	public JComponent createContent() {
		
		// configureViews must come first: building the control panel creates button actions, and
		// each of those instantiates its sub-view from the registry.
		configureViews();
		controlPanel = createJXTaskControlPanel();

		// Three columns: navigation at preferred width, a 4dlu gap, and the workspace taking all
		// remaining width; a single row fills the height.
		mainPane = ComponentFactory.createPanel(new FormLayout(
				"fill:pref, 4dlu,fill:pref:grow", // columns
				"fill:pref:grow"));					   // rows
				
		mainPane.setBorder(new EmptyBorder(4, 4, 4, 4));
		CellConstraints cc = new CellConstraints();
		mainPane.add(controlPanel, cc.xy(1,1));
		mainPane.add(getWorkspacePanel(), cc.xywh(3, 1, 1, 1));
		return mainPane;
	}
	
	
	
	/**
	 * Created once and reused; openView clears and refills it. Row 1 holds the title bar at its
	 * preferred height; row 2 holds the scrolled sub-view and takes the leftover height.
	 */
	private JPanel getWorkspacePanel() {
		if (workspacePanel==null) {
			workspacePanel = ComponentFactory.createPanel(new FormLayout("fill:pref:grow","fill:pref,fill:pref:grow"));
		}
		return workspacePanel;
	}
	@Override
	public JComponent getViewComponent() {
		return null;
	}
	
	

	
	/**
	 * Stacks the settings pane above the analysis pane with 4 pixels between them and 5 pixels of
	 * side padding. The preferred width of 175 sets the navigation column width, because that form
	 * column is sized by preference.
	 */
	private JPanel createJXTaskControlPanel() {
		JXPanel p = new JXPanel(new VerticalLayout(4));
		int padding = 5;
		p.setBorder(new EmptyBorder(0,padding, 0, padding));
		p.setPreferredSize(new Dimension(175,100));
		CollapsiblePanelGroup cg0 = new CollapsiblePanelGroup(false);
		

		
		final CollapsibleComponent settingsTaskPane = createJXSettingsPane();
		settingsTaskPane.enableAnimation(true);
		final CollapsibleComponent simulationTaskPane = createJXSimulationPane();
		simulationTaskPane.enableAnimation(true);
		
		p.setBackground(BACKGROUNDCOLOR);
		simulationTaskPane.setBackground(BACKGROUNDCOLOR);
		settingsTaskPane.setBackground(BACKGROUNDCOLOR);
		cg0.add(settingsTaskPane);
		cg0.add(simulationTaskPane);

		p.add(settingsTaskPane);
		p.add(simulationTaskPane);
		
		return p;
	}
	
	/**
	 * Fetches the sub-view, creating it if needed, and shows its current actions as the task list
	 * of the given panel.
	 */
	private void updateMethodTaskActions(CollapsibleMultiButtonPanel pResults, String viewId) {
		AbstractSensView view = getView(viewId);
		pResults.setTasks(view.getActions());
	}
	
	/**
	 * Returns the settings pane
	 * 
	 */
	private CollapsibleComponent createJXSettingsPane() {
		ImageIcon icon = Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Sensitivity24.png");
		CollapsibleMultiButtonPanel p = new CollapsibleMultiButtonPanel(EcolegoLabels.SETTINGS, icon);
		
		//Tasks
		CollapsibleMultiButtonPanel pMethod = new CollapsibleMultiButtonPanel(createSensButton(EcolegoLabels.METHOD, SensMethodSettingsView.ID));
		// Each sub-panel gets a listener that refreshes its task list from the matching view
		// whenever the panel's state changes; the same pattern repeats for every sub-panel below.
		pMethod.addChangeListener(new UpdateTaskListHandler(pMethod,SensMethodSettingsView.ID));
		initButton(pMethod);
		
		CollapsibleMultiButtonPanel pParameterSelection = new CollapsibleMultiButtonPanel(createSensButton(EcolegoMessages.getString("SensitivityView.ParameterSelectionButton"), ParameterSelectionView.ID));
		pParameterSelection.addChangeListener(new UpdateTaskListHandler(pParameterSelection,ParameterSelectionView.ID));
		initButton(pParameterSelection);
		
		CollapsibleMultiButtonPanel pParameters = new CollapsibleMultiButtonPanel(createSensButton(EcolegoMessages.getString("SensitivityView.ParameterValuesButton"), ParameterValuesView.ID));
		pParameters.addChangeListener(new UpdateTaskListHandler(pParameters,ParameterValuesView.ID));
		initButton(pParameters);

		
		
		// combine the different panels in to a panel group
		CollapsiblePanelGroup bg = new CollapsiblePanelGroup();
		// These three sub-panels share one group, separate from the group used in the analysis
		// pane.
		bg.add(pMethod);
		bg.add(pParameterSelection);
		bg.add(pParameters);
		
					
		p.addItem(pMethod);
		p.addItem(pParameterSelection);
		p.addItem(pParameters);
		// Only the settings pane is marked selected at creation; the analysis pane built below is
		// not.
		p.setSelected(true);
		return p;
	}

	/**
	 * Binds one navigation panel to one view id; as an inner class it can call the enclosing
	 * view's updateMethodTaskActions.
	 */
	public class UpdateTaskListHandler implements ChangeListener {
		private final CollapsibleMultiButtonPanel p;
		private final String id;
		
		public UpdateTaskListHandler(CollapsibleMultiButtonPanel pResults, String id) {
			this.p = pResults;
			this.id = id;
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			SensitivityView.this.updateMethodTaskActions(p, id);
		}
		
	}

	/**
	 * Gives a sub-panel a light gray outline and the fixed task-panel background.
	 */
	private void initButton(CollapsibleMultiButtonPanel panel) {
		panel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panel.getCollapsibleComponent().setBackground(BACKGROUNDCOLOR_TASKPANEL);
	}
	
	/**
	 * Returns the simulation pane
	 * 
	 */
	private CollapsibleComponent createJXSimulationPane() {
		ImageIcon icon = Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/RunAll24.png");
		CollapsibleMultiButtonPanel p = new CollapsibleMultiButtonPanel(EcolegoMessages.getString("SensitivityView.AnalysisLabel"), icon);
		
		//Tasks
		CollapsibleMultiButtonPanel pInputs = new CollapsibleMultiButtonPanel(createSensButton(EcolegoMessages.getString("SensitivityView.InputSamplesButton"), SensitivityInputView.ID));
		pInputs.addChangeListener(new UpdateTaskListHandler(pInputs,SensitivityInputView.ID));
		initButton(pInputs);
		
		// The outputs and results views use literal ids here and in configureViews, so both places
		// must use the same strings.
		CollapsibleMultiButtonPanel pOutputs = new CollapsibleMultiButtonPanel(createSensButton(EcolegoMessages.getString("SensitivityView.OutputSamplesButton"), "OutputsView"));
		pOutputs.addChangeListener(new UpdateTaskListHandler(pOutputs,"OutputsView"));
		initButton(pOutputs);
		
		CollapsibleMultiButtonPanel pResults = new CollapsibleMultiButtonPanel(createSensButton(EcolegoLabels.RESULTS, "ResultsView"));
		pResults.addChangeListener(new UpdateTaskListHandler(pResults,"ResultsView"));
		initButton(pResults);
		
		
		// combine the different panels in to a panel group
		CollapsiblePanelGroup bg = new CollapsiblePanelGroup();
		bg.add(pInputs);
		bg.add(pOutputs);
		bg.add(pResults);
		
					
		p.addItem(pInputs);
		p.addItem(pOutputs);
		p.addItem(pResults);
		return p;
	}
	
	
	/**
	 * Creating the action immediately instantiates and caches the view, because the action's
	 * constructor fetches the view's icon.
	 */
	private JButton createSensButton(String title, String viewId) {
		return new MyMenuItem(new ShowSensitivityViewAction(title,viewId));
	}
	
	/**
	 * Shows the sub-view with the given id in the workspace panel.
	 * 
	 * @param id a view id to open.
	 */
	public void openView(String id) {
		// The view is resolved before the workspace is cleared, so an unregistered id fails
		// without emptying the workspace.
		AbstractSensView view = getView(id);
		checkSensSimulationType(getProject());
		
		// Removing all children drops the previous sub-view and title bar, so only one sub-view is
		// shown at a time.
		getWorkspacePanel().removeAll();		
		JComponent vc = view.getViewComponent();
		CellConstraints cc = new CellConstraints();
		JScrollPane sp = ComponentFactory.createScrollPane(vc);
		// A zero preferred size stops the scroll pane from stretching the form row to the
		// content's full size. The grow row then gives it the remaining space, and the content
		// scrolls.
		sp.setPreferredSize(new Dimension(0,0));
		getWorkspacePanel().add(sp, cc.xy(1,2));
		vc.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		
		SensGuiUtil.conf(getWorkspacePanel(), true);
		
		// The title bar is rebuilt on every open, so its actions and scenario selector match the
		// current view.
		JComponent tb = this.createViewTitleBar(view);
		getWorkspacePanel().add(tb, cc.xy(1,1));

		getWorkspacePanel().repaint();
		
		// Runs after the components are in place and before revalidation, so the view can refresh
		// itself just before it appears.
		view.notifyAboutToShow();
		
		this.revalidate();
		
	}
	
	
	/**
	 * Settings views get the shared ScenarioSelector instance and no run-simulation control. Every
	 * other view gets the run control plus its own actions.
	 */
	private JComponent createViewTitleBar(AbstractSensView view) {
		SensitivitySettingsTitleBar tb = 
			new SensitivitySettingsTitleBar();
		tb.setIcon(view.getIcon());
		tb.setText(view.getTitle());
		// Width comes from getWidth, which is zero for a bar that has not been laid out yet. The
		// fill column stretches the bar horizontally, so only the header height matters here.
		tb.setPreferredSize(new Dimension(tb.getWidth(),SensGuiUtil.getHeaderHeight()));
		tb.setBackgroundPainter(this.getTitlePainter(tb.getWidth(),SensGuiUtil.getHeaderHeight()));
		
		if (view instanceof AbstractSettingsSensView) {
			ScenarioSelector sel = ScenarioSelector.getInstance();
			tb.setScenarioSelector(sel);
			tb.setRunSim(false);
		} else {
			tb.setRunSim(true);
			
			tb.setActions(view.getActions());
		}
		
		return tb;
	}
	
	private Painter getTitlePainter(int w,int h) {
		return new RoundedCornerRectanglePainter(w,h,22,MyMenuHeaderItem.HEADER_BACKGROUND_COLOR,MyMenuHeaderItem.HEADER_BORDER_COLOR,0);
	}
	
	/**
	 * Action behind each navigation button: its label and icon are fixed at construction, and
	 * triggering it opens the sub-view.
	 */
	public class ShowSensitivityViewAction extends AbstractAction {
		private final String id;
		private final String title;
		
		
		public ShowSensitivityViewAction(String title, String viewId) {
			// Calls getView during construction, so an unregistered id throws here rather than on
			// click.
			super(title,SensitivityView.this.getView(viewId).getIcon());
			this.title = title;
			this.id = viewId;
		}
	
		@Override
		public void actionPerformed(ActionEvent arg0) {
			SensitivityView.this.openView(id);
			
			EcolegoViewManager vm = EcolegoWorkbench.getViewManager();
			DockingManager dm = ((DockableHolderPanel)vm.getViewport()).getDockingManager();
			// Any docking failure is printed and swallowed, so the sub-view stays open even if the
			// frames cannot be shown.
			try {
				
				// Unboxed directly: every registered id has a non-null entry, and any id reaching
				// this point was already resolved by getView.
				if (showGraphWhenOpened.get(id)) {
					// Each frame that is not yet open is opened and docked; one that is already
					// open is only made available again. Tables follows the same pattern as
					// Charts.
					if (!vm.isOpen("Charts")) {
						vm.openView("Charts");					
						
						dm.dockFrame("Charts", 4,0);
						dm.getFrame("Charts").getContext().setHidable(true);
					} else {
						dm.setFrameAvailable("Charts");
					}
					if (!vm.isOpen("Tables")) {
						vm.openView("Tables");					
						dm.dockFrame("Tables", 4,0);
						DockableFrame f = dm.getFrame("Tables");
						f.setInitMode(4);
					} else {
						dm.setFrameAvailable("Tables");
					} 
					
				}
				
				
			} catch (Exception eee) {eee.printStackTrace();}
		}
		
	}
	


}
