/*
 * Dockable view for running simulations: a progress bar above a read-only HTML message pane, plus
 * toolbar and popup actions looked up by ID from ActionRepository. createContent must call
 * initComponents before initEvents, since initEvents hands the message pane to a new
 * SimulationMessageHandler. Both the progress bar and that handler are registered as simulation
 * listeners with the shared SimulationManager. The TaskHandler only checks that task callbacks
 * arrive on the event thread.
 */
package se.belbezo.ecolego.ui.workbench.views.simulation;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.simulation.ITaskListener;
import se.belbezo.ecolego.simulation.SimulationManager;
import se.belbezo.ecolego.simulation.Task;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.AbstractView;
import se.belbezo.facilialib.gui.component.AbstractPopupMenuFactory;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.Resources;

public class SimulationView extends AbstractView {

    /**
     * Identifier the view is registered under, also passed to the superclass.
     */
    public static final String ID = "Simulations";

    public static final String TITLE = Labels.SIMULATIONS;

    /**
     * Run all simulations.
     */
    public static final String ACTION_RUN_ALL = "run-all";

    /**
     * Stop the current simulation.
     */
    public static final String ACTION_STOP = "stop";

    /**
     * Show simulation settings.
     */
    public static final String ACTION_SHOW_SIMULATION_SETTINGS = "show-simulation-settings";

    /**
     * Keys below are ActionRepository IDs used for the toolbar and popup menus.
     */
    public static final String ACTION_SHOW_PROBABILISTIC_SETTINGS = "show-probabilistic-settings";

    public static final String ACTION_SHOW_SENSITIVITY_ANALYSIS_SETTINGS = "show-sensitivity-analysis-settings";

    public static final String ACTION_DETERMINISTIC_SIMULATION = "deterministic-simulation";

    public static final String ACTION_PROBABILISTIC_SIMULATION = "probabilistic-simulation";

    public static final String ACTION_SCENARIO_SIMULATION = "scenarios-simulation";

    public static final String ACTION_SENSITIVITY_ANALYSIS_SIMULATION = "sensitivity-analysis-simulation";


    /**
     * Created in initComponents; null until then.
     */
    JEditorPane messageTA;
	SimulationProgressBar progressB;

    public SimulationView() {
        super(ID, TITLE, Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/RunAll16.png"));
        // Passes the project selected at construction time, with null as the previous project.
        notifyProjectChanged(null, EcolegoWorkbench.getSelectionManager().getSelectedProject());

        // add actions to toolbar
        JToolBar toolbar = getToolBar();
        // Only the settings and run or stop actions go on the toolbar; the simulation type actions
        // are in the pane's popup menu.
        addAction(ActionRepository.get(ACTION_SHOW_PROBABILISTIC_SETTINGS));
        addAction(ActionRepository.get(ACTION_SHOW_SIMULATION_SETTINGS));
        toolbar.addSeparator();
        addAction(ActionRepository.get(ACTION_RUN_ALL));
        addAction(ActionRepository.get(ACTION_STOP));

        setPreferredSize(new Dimension(50, 50));
    }

    @Override
    public int getInitSide() {
        return 8;
    }

    /**
     * Reports a fixed 500 by 500 whatever size was set with setPreferredSize.
     */
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(500, 500);
    }

    /**
     * Needs initComponents to have run first so that messageTA exists.
     */
    public void addMessage(String text) {
        GUIUtil.insertHTML(messageTA, text);
	}

	/**
	 * Order matters: components, then listeners that use them, then the panel that lays them out.
	 */
	@Override
    public JComponent createContent() {
		initComponents();
		initEvents();
		return buildPanel();
	}

	/**
	 * Creates the progress bar and message pane and builds the pane's right-click menu; the bar
	 * starts listening to SimulationManager here.
	 */
	public void initComponents() {
		progressB = new SimulationProgressBar();
		progressB.setPreferredSize(new Dimension(400, 20));
		SimulationManager.getInstance().addSimulationListener(progressB);

        messageTA = ComponentFactory.createEditorPane();
        messageTA.setEditable(false);
        JPopupMenu menu = ComponentFactory.createPopupMenu("");
        menu.add(ComponentFactory.createMenuItem(ActionRepository.get(ACTION_RUN_ALL)));
        menu.add(ComponentFactory.createMenuItem(ActionRepository.get(ACTION_STOP)));
        menu.addSeparator();
        menu.add(ComponentFactory.createMenuItem(ActionRepository.get(ACTION_SHOW_PROBABILISTIC_SETTINGS)));
        menu.add(ComponentFactory.createMenuItem(ActionRepository.get(ACTION_SHOW_SIMULATION_SETTINGS)));
        menu.addSeparator();
        menu.add(ComponentFactory.createMenuItem(ActionRepository.get(ACTION_DETERMINISTIC_SIMULATION)));
        menu.add(ComponentFactory.createMenuItem(ActionRepository.get(ACTION_PROBABILISTIC_SIMULATION)));
        menu.add(ComponentFactory.createMenuItem(ActionRepository.get(ACTION_SCENARIO_SIMULATION)));
        // The sensitivity analysis entry appears only when Initializer.isAnalysis() is true.
        if (Initializer.isAnalysis()) {
            menu.add(ComponentFactory.createMenuItem(ActionRepository.get(ACTION_SENSITIVITY_ANALYSIS_SIMULATION)));
        }
        messageTA.setComponentPopupMenu(menu);
    }

    private JPanel buildPanel() {
        JPanel panel = ComponentFactory.createPanel(new BorderLayout());
        panel.add(progressB, BorderLayout.NORTH);
        panel.add(ComponentFactory.createScrollPane(messageTA), BorderLayout.CENTER);
        return panel;
    }

    public void initEvents() {
        // The handler takes over the message pane's document and rebuilds it at each simulation
        // start.
        SimulationManager.getInstance().addSimulationListener(new SimulationMessageHandler(messageTA));
        SimulationManager.getInstance().addTaskListener(new TaskHandler());
    }

    /**
     * Builds its menu on the first call and returns that same instance on later calls, whatever
     * object is passed.
     */
    class SimulationViewPopupMenuFactory extends AbstractPopupMenuFactory {
        private JPopupMenu menu;
        public JPopupMenu createMenuImpl(Object object) {
            if ( menu == null ) {
                menu = ComponentFactory.createPopupMenu("");
                menu.add(ComponentFactory.createMenuItem(ActionRepository.get(ACTION_RUN_ALL)));
                menu.addSeparator();
                menu.add(ComponentFactory.createMenuItem(ActionRepository.get(ACTION_SHOW_PROBABILISTIC_SETTINGS)));
                menu.add(ComponentFactory.createMenuItem(ActionRepository.get(ACTION_SHOW_SIMULATION_SETTINGS)));
            }
            return menu;
        }
    }

	/**
	 * Each callback only checks that it runs on the Swing event thread and throws if not.
	 */
	private class TaskHandler implements ITaskListener {
		@Override
        public void taskAdded(Task task) {
			if (!SwingUtilities.isEventDispatchThread()) {
				throw new RuntimeException("Not on event dispatch thread!"); //$NON-NLS-1$
			}
		}

		@Override
        public void taskCompleted(Task task) {
			if (!SwingUtilities.isEventDispatchThread()) {
				throw new RuntimeException("Not on event dispatch thread!"); //$NON-NLS-1$
			}
		}

		@Override
        public void taskRemoved(Task task) {
			if (!SwingUtilities.isEventDispatchThread()) {
				throw new RuntimeException("Not on event dispatch thread!"); //$NON-NLS-1$
			}
		}

		@Override
        public void taskStarted(Task task) {
			if (!SwingUtilities.isEventDispatchThread()) {
				throw new RuntimeException("Not on event dispatch thread!"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Shows the panel on its own after installing the defaults, running the same setup order as
	 * createContent.
	 */
	public static void main(String[] args) {
	    EcolegoDefaults.install();
	    SimulationView view = new SimulationView();
	    view.initComponents();
	    view.initEvents();
	    GUIUtil.showPanel(view.buildPanel());
	}

    @Override
    public JComponent getViewComponent() {
        return null;
    }

}
