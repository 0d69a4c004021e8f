/*
 * Acts as the single application-wide entry point for simulation work: it connects a Client
 * lazily, builds Task objects from a SimulationTaskFactory for most requests, and either runs them
 * on the calling thread or queues them on a TaskService worker. Most requests follow the same
 * order: connect if needed, run a clear task synchronously, then run or queue one task per
 * scenario. Client events reach registered listeners on the Swing event thread through
 * SimulationHandler. Server-type changes are saved to preferences and broadcast as property
 * changes.
 */
package se.belbezo.ecolego.simulation;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.simulation.client.Client;
import se.belbezo.ecolego.simulation.server.EServerType;
import se.belbezo.ecolego.simulation.setup.ServerLookupService;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.event.ISimulationListener;
import se.belbezo.facilialib.gui.event.SimulationEvent;
import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;
import se.belbezo.facilialib.resources.Resources;

public class SimulationManager {
    
    public final static String PROPERTY_SERVER_TYPE = "server-type";
    
    private final BelbezoPropertyChangeSupport support;
    /**
     * Created lazily by getInstance; the constructor is private, so all callers share this one
     * manager.
     */
    private static SimulationManager instance;

    /**
     * Replaceable through setSimulationTaskFactory; the task-building methods read it at call
     * time, so a new factory affects only later requests.
     */
    private SimulationTaskFactory factory;
    /**
     * Set by connect and cleared by disconnect; it is the manager's own record, not a query of the
     * client.
     */
    private boolean connected;
    /**
     * Built once with a SimulationHandler, so simulation events from this client come back into
     * this manager's listener list.
     */
    private final Client client;
    
    private ServerLookupService serverLookupService;
    
    /**
     * Passed to the lookup service on connect; it stays null until setCurrentServerType is called.
     */
    private EServerType currentServerType;
    
    private final TaskService taskService = new TaskService();
    
    /**
     * Notified in reverse registration order on the Swing event thread by SimulationHandler.
     */
    private final List<ISimulationListener> listeners;
    
    public static SimulationManager getInstance() {
        if (instance == null) {
            instance = new SimulationManager();
        }
        return instance;
    }
    
    private SimulationManager() {
        support = new BelbezoPropertyChangeSupport(this);
        
        client = new Client(new SimulationHandler());
        factory = new SimulationTaskFactory();
        listeners = new ArrayList<ISimulationListener>();
        
        // The factory method is protected, so a subclass can install another lookup service;
        // setServerLookupService can also replace it later.
        createDefaultServerLookupService();
    }
    
    /**
     * Disconnects only a client that reports itself connected, pauses 500 ms after the call, and
     * prints rather than rethrows any failure; the flag is cleared in every case, so the next
     * request reconnects.
     */
    public void disconnect() {
        if (client != null && client.isConnected()) {
            try {
                client.disconnect();
                
                Thread.sleep(500);
            } catch (Exception re) {
                re.printStackTrace();
            }
            
        }
        connected = false;
    }

    public boolean isIdle() {
        return taskService.isIdle();
    }
    
    /**
     * Asks the lookup service to attach the client to a server of the current type; the flag is
     * set only after that call returns, so if it throws, the next request tries again.
     */
    private void connect() {
        if (!connected) {
            serverLookupService.connect(client, currentServerType);
            connected = true;
        }
    }
    
    public void setSimulationTaskFactory(SimulationTaskFactory factory) {
        this.factory = factory;
    }
    
    protected void createDefaultServerLookupService() {
        setServerLookupService(new ServerLookupService());
    }
    
    public void setServerLookupService(ServerLookupService lookupService) {
        serverLookupService = lookupService;
    }
    
    public ServerLookupService getServerLookupService() {
        return serverLookupService;
    }
    
    /**
     * Any failure from the client reaches the caller as an unchecked exception.
     */
    public void evaluate(String command) {
        if (!isConnected()) {
            connect();
        }
        try {
            client.evaluate(command);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Runs the project's default case without waiting, so the run task goes to the background
     * worker.
     */
    public void run(EcolegoProject project) throws Exception {
        run(project, false);
    }
    
    public void run(EcolegoProject project, boolean wait) throws Exception {
        run(project, null, wait);
    }
    
    public void run(EcolegoProject project, List<Scenario> scenarios) throws Exception {
        run(project, scenarios, false);
    }
    
    /**
     * Connects if needed, then prepares the model with a clear task run on this thread before any
     * run task starts. A null list gives one run with a null scenario; an empty list runs only the
     * clear task. For scenarios [A, B] with wait false, the clear runs now and A, then B, are
     * queued.
     */
    public void run(EcolegoProject project, List<Scenario> scenarios, boolean wait) throws Exception {
        if (!isConnected()) {
            connect();
        }
        execute(factory.createClearTask(project, client), true);
        
        if (scenarios != null) {
            for (Scenario scenario : scenarios) {
                Task task = factory.createRunTask(project, scenario, client);
                execute(task, wait);
            }
        } else {
            Task task = factory.createRunTask(project, (Scenario) null, client);
            execute(task, wait);
        }
    }
    
    /**
     * Same order as run, but each task generates parameter values instead of running a simulation.
     */
    public void parameterProcess(EcolegoProject project, List<Scenario> scenarios, boolean wait) throws Exception {
        if (!isConnected()) {
            connect();
        }
        execute(factory.createClearTask(project, client), true);
        
        if (scenarios != null) {
            for (Scenario scenario : scenarios) {
                Task task = factory.createParameterProcessTask(project, scenario, client);
                execute(task, wait);
            }
        } else {
            Task task = factory.createParameterProcessTask(project, (Scenario) null, client);
            execute(task, wait);
        }
    }
    
    /**
     * With wait true the task bypasses the TaskService: its three phases run on the calling
     * thread, task listeners never hear of it, isIdle does not count it and stop cannot reach it.
     * An exception from any phase propagates to the caller and skips the later phases.
     */
    private void execute(Task task, boolean wait) throws Exception {
        if (wait) {
            task.setUp();
            task.execute();
            task.done();
        } else {
            taskService.addTask(task);
        }
    }

    /**
     * Unlike run, the clear task is queued rather than run here; both go to the same FIFO worker,
     * so the clear still completes before optimisation starts.
     */
    public void optimizeParameters(EcolegoProject project) throws Exception {
        if (!isConnected()) {
            connect();
        }
        
        execute(factory.createClearTask(project, client), false);
        execute(factory.createOptimizeParametersTask(project, client), false);
    }
    
    /**
     * Does nothing, and reports no error, when the project's properties say it cannot run;
     * otherwise the export is always queued.
     */
    public void exportModel(EcolegoProject project, String path) {
        if (project.getDataModel().getProjectProperties().canRun()) {
            if (!isConnected()) {
                connect();
            }
            taskService.addTask(factory.createExportModelTask(project, client, path));
        }
    }
    
    /**
     * Drops queued tasks and aborts the one in progress; tasks run synchronously with wait true
     * are not affected.
     */
    public void stop() throws Exception {
        taskService.abort();
    }
    
    public boolean isConnected() {
        return connected;
    }

    public EServerType getCurrentServerType() {
        return EServerType.INTERNAL;
    }

    /**
     * Passing the type already set does nothing. Otherwise the client is disconnected so the next
     * request connects to the new type, the enum name is saved under key type in the server
     * preferences node, PROPERTY_SERVER_TYPE listeners get the old and new values, and each open
     * project's data model is revalidated. Passing null when a type was set throws
     * NullPointerException at name(), after the field has changed.
     */
    public void setCurrentServerType(EServerType currentServerType) {
        EServerType old = this.currentServerType;
        if (old != currentServerType) {
            if (isConnected()) {
                disconnect();
            }
            this.currentServerType = currentServerType;

            Preferences pref = Resources.getPreferencesNode("server");
            pref.put("type", currentServerType.name());

            support.firePropertyChange(PROPERTY_SERVER_TYPE, old, currentServerType);
            
            // With no workspace yet, only the preference and the event are updated.
            if (Workspace.isCreated()) {
                int n = Workspace.getWorkspace().getNumberOfProjects();
                for (int i = 0; i < n; i++) {
                    ((EcolegoProject) Workspace.getWorkspace().getProject(i)).getDataModel().revalidate();
                }
            }
        }
    }
    
    /**
     * Receives client callbacks on the client's own thread and moves the listener calls to the
     * Swing event thread, so listeners may update the UI directly.
     */
    private class SimulationHandler implements ISimulationListener {
        
        @Override
        public void simulationStateChange(final SimulationEvent event) {
            SwingUtilities.invokeLater(new Runnable() {
                  
                @Override
                public void run() {
                    // Iterating from the end lets a listener remove itself during notification
                    // without the next listener being skipped.
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        listeners.get(i).simulationStateChange(event);
                    }
                }
            });
        }
    
        @Override
        public void simulationError(final SimulationEvent event) {
            // The abort happens at once on the calling thread, before listeners are told, so
            // queued tasks are dropped without waiting for the event thread.
            if (taskService != null) {
                taskService.abort();
            }

            SwingUtilities.invokeLater(new Runnable() {
                  
                @Override
                public void run() {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        listeners.get(i).simulationError(event);
                    }
                }
            });
        }
    }

    public void addSimulationListener(ISimulationListener l) {
        listeners.add(l);
    }

    public void removeSimulationListener(ISimulationListener l) {
        listeners.remove(l);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName,
            PropertyChangeListener listener) {
        support.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName,
            PropertyChangeListener listener) {
        support.removePropertyChangeListener(propertyName, listener);
    }
    
    public void addTaskListener(ITaskListener listener) {
        taskService.addTaskListener(listener);
    }


    public void removeTaskListener(ITaskListener listener) {
        taskService.removeTaskListener(listener);
    }
    
    /**
     * Blocks until the queue is empty and no task runs. Calling it on the Swing event thread would
     * leave the worker stuck, because the worker runs setUp and done there and waits for them.
     */
    public void waitUntilIdle() {
        if (!isConnected()) {
            connect();
        }
        taskService.waitUntilIdle();
    }
    
    /**
     * Runs the RunAllSA process for one scenario, which may be null, after a synchronous clear
     * task. The clear task comes from a fresh SimulationTaskFactory, not from the replaceable
     * factory field.
     */
    public void runAllSA(EcolegoProject project, Scenario scenario, boolean wait) throws Exception {
        if (!isConnected()) {
            connect();
        }
        Task clearTask = new SimulationTaskFactory().createClearTask(project, client);
        execute(clearTask, true);

        Task task = factory.createRunAllSAProcessTask(project, scenario, client);
        execute(task, wait);
    }
    
    /**
     * Only resets the simulation model through a synchronous clear task; nothing is queued.
     */
    public void prepareImportSamples(EcolegoProject project) throws Exception {
        if (!isConnected()) {
            connect();
        }
        execute(factory.createClearTask(project, client), true);
    }
    
    /**
     * Follows run's order; a null list gives one task with a null scenario.
     */
    public void generateSASamples(EcolegoProject project, List<Scenario> scenarios, boolean wait) throws Exception {
        if (!isConnected()) {
            connect();
        }
        execute(factory.createClearTask(project, client), true);
        
        if (scenarios != null) {
            for (Scenario scenario : scenarios) {
                Task task = factory.createGenerateSAInputsTask(project, scenario, client);
                execute(task, wait);
            }
        } else {
            Task task = factory.createGenerateSAInputsTask(project, (Scenario) null, client);
            execute(task, wait);
        }
    }
    
    
    /**
     * Unlike the other batch methods, no clear task runs first, so the model is not prepared again
     * before these tasks.
     */
    public void simulateSAOutputSamples(EcolegoProject project, List<Scenario> scenarios, boolean wait) throws Exception {
        if (!isConnected()) {
            connect();
        }

        if (scenarios != null) {
            for (Scenario scenario : scenarios) {
                Task task = factory.createSimulateSAOutputsProcessTask(project, scenario, client);
                execute(task, wait);
            }
        } else {
            Task task = factory.createSimulateSAOutputsProcessTask(project, (Scenario) null, client);
            execute(task, wait);
        }
    }
    
}
