/*
 * Runs a project's simulation work and reports each step to a single registered client as
 * SimulationEvents. startSimulation chains the build, parameter-processing and simulation stages,
 * while optimization and model export run on their own. Each stage follows init, perform and
 * finish: init clears the log, records the task start and sets a non-IDLE state, which starts the
 * stage clock, then fires a start event; perform is a hook for subclasses; finish returns to IDLE,
 * records checksums and published outputs where relevant, and fires a completion event that
 * includes the elapsed time. The project is held through a weak reference and looked up by name in
 * the workspace, and every stage entry point does nothing when getProject() returns null.
 * Exceptions are turned into error events by handleSimulationException, and the shared
 * SimulationLog is attached to every event.
 */
package se.belbezo.ecolego.simulation.server;

import java.lang.ref.WeakReference;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.ApplicationInfo;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.ESimulationStage;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.simulation.client.IClientProxy;
import se.belbezo.ecolego.simulation.model.AlgebraichLoopChecker;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.simulation.model.SimulationModel;
import se.belbezo.ecolego.simulation.model.SimulationPreconditions;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.benchmark.Clock;
import se.belbezo.facilialib.domain.common.DomainUtil;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.event.SimulationEvent;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.simulation.ESimState;
import se.belbezo.facilialib.util.NotImplementedException;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.math.common.DefaultSimulationLogMessage;
import se.belbezo.math.common.IAbortable;
import se.belbezo.math.common.ISimulationLogMessage;
import se.belbezo.math.common.SimulationException;

public abstract class AbstractServer implements IServerProxy {

    /**
     * Minimum gap in milliseconds between two progress events; fireSimulationProgressed drops any
     * call that comes within 500 ms of the last event it sent.
     */
    public static final int PROGRESS_FREQUENCY = 500;
    /**
     * The only client that is notified; register replaces it, so only the most recently registered
     * proxy receives events.
     */
    IClientProxy client;
    /**
     * Current stage, sent with every event; change it through setState so that the stage clock
     * follows it.
     */
    ESimState state = ESimState.IDLE;
    /**
     * Time in ms of the last progress event actually sent; it starts at 0, so the first progress
     * call always passes the throttle.
     */
    long lastProgressEventTime;
    /**
     * Stage clock, started by any non-IDLE state and stopped by IDLE; getTime formats it for the
     * completion messages.
     */
    Clock clock = new Clock();
    /**
     * Held weakly so this server does not keep the project alive; once the referent is collected,
     * getProject returns null and the stage methods skip their work.
     */
    private WeakReference<EcolegoProject> projectRef;
    /**
     * Absolute home directory captured in setProject; it stays set even if the weak reference is
     * later cleared.
     */
    private String projectPath;
    protected int iteration;
    /**
     * Task that stopSimulation aborts; in this class it is set only while parameter pre-processing
     * runs.
     */
    private IAbortable currentTask;
    /**
     * Start time in ms of the current task; it is the base for the remaining-time estimate in
     * progress messages.
     */
    private long taskStarted;
    /**
     * Cleared at the start of each stage, so every event carries only the messages from the stage
     * that is running.
     */
    protected final SimulationLog log; 

    /**
     * The shutdown hook unregisters the client when the JVM exits.
     */
    public AbstractServer(IClientProxy client) {
        register(client);
        log = new SimulationLog();
        Runtime.getRuntime().addShutdownHook(new ShutdownThread(client));
    }

    public IAbortable getCurrentTask() {
        return currentTask;
    }

    public void setCurrentTask(IAbortable currentTask) {
        this.currentTask = currentTask;
    }

    @Override
    public IClientProxy getClient() {
        return client;
    }

    @Override
    public synchronized void register(IClientProxy l) {
        client = l;
    }

    @Override
    public synchronized void unregister(IClientProxy l) {
        client = null;
    }

    @Override
    public ESimState getState() {
        return state;
    }

    /**
     * IDLE stops the clock and any other state starts it, so the time reported on completion
     * covers the span from a stage's init to its finish.
     */
    protected synchronized void setState(ESimState state) {
        if (state == ESimState.IDLE) {
            clock.stop();
        } else {
            clock.start();
        }

        this.state = state;
    }

    /**
     * If initBuild or performBuild throws, finishBuild is not reached; the exception goes to
     * startSimulation, whose catch resets the state to IDLE through handleSimulationException.
     */
    protected final synchronized void build() throws Exception {
        EcolegoProject project = getProject();

        if (project != null) {
            initBuild();
            performBuild();
            finishBuild(null);
        }
    }

    /**
     * The log is cleared and the task time stamped before the state change, so the clock and the
     * time estimates begin at the start of the stage.
     */
    protected void initBuild() throws Exception {
        log.clearLog();
        setTaskStarted();
        setState(ESimState.BUILDING_MODEL);
        fireBuildingModel(EcolegoMessages.getString("AbstractServer.BuildingModelMessage")); //$NON-NLS-1$
    }

    @Override
    public void startSimulation() {
        SimulationModel simulationModel = getProject().getSimulationModel();
        startSimulation(simulationModel.isPerformBuild(), simulationModel.isPerformParameterProcessing(),
                simulationModel.isPerformSimulation());
    }

    /**
     * Runs the selected stages in a fixed order (build, then parameter processing, then
     * simulation), with a memory check after each one. Any exception stops the remaining stages
     * and is logged and reported as an error event, not thrown. For example, (false, true, false)
     * runs parameter processing only.
     */
    public void startSimulation(boolean build, boolean parameterProcess, boolean simulate) {
        log.clearLog();
        SimulationContext context = getSimulationContext();

        try {
            int numberOfSimulations = context.getNumberOfSimulations();

            // Times the whole run, separately from the per-stage clock that setState drives.
            Clock fullClock = new Clock();
            fullClock.start();
            context.setNumberOfSimulations(numberOfSimulations);
            fireSimulationStarted(EcolegoMessages.getString("AbstractServer.SimulationStartedMessage")); //$NON-NLS-1$

            if (build) {
                build();
                checkAvailableMemory();
            }

            if (parameterProcess) {
                parameterProcess();
                checkAvailableMemory();
            }

            if (simulate) {
                simulate();
                checkAvailableMemory();
            }

            // The data size is logged only in debug mode.
            if (ApplicationInfo.isDebug()) {
                log.log(new DefaultSimulationLogMessage(ISimulationLogMessage.EMessageType.INFORMATION, String.format(
                        EcolegoMessages.getString("AbstractServer.SizeOfDataMessage"), StringUtil.getFormattedMemoryShort(context.getFileSize())))); //$NON-NLS-1$
            }

            // The total time is read and stored before the clock is stopped.
            context.getSimulationInfo().setTotalSimulationTime(fullClock.getElapsedTime());
            fullClock.stop();
            fireSimulationComplete(String.format(EcolegoMessages.getString("AbstractServer.SimulationFinishedMessage"), fullClock.getFormattedTime())); //$NON-NLS-1$
        } catch (Exception e) {
            Resources.log("Failed to run simulation", e);
            handleSimulationException(e);
        }
    }

    /**
     * Empty hook; no code in this class calls it.
     */
    protected void buildModel() {
    }

    /**
     * Two GC requests are made and the ratio is read again before failing, so only a ratio still
     * above 0.9 after collection raises the RuntimeException, which startSimulation's catch
     * reports as an error.
     */
    private void checkAvailableMemory() throws SimulationException {
        double ratio = Util.getAvailableMemoryRatio();

        if (ratio > 0.9) {
            System.gc();
            System.gc();

            ratio = Util.getAvailableMemoryRatio();

            if (ratio > 0.9) {
                throw new RuntimeException(EcolegoMessages.getString("AbstractServer.OutOfMemoryErrorMessage")); //$NON-NLS-1$
            }
        }
    }

    /**
     * Current time of day in the default locale's time format.
     */
    private String getCurrentTime() {
        Date date = Calendar.getInstance().getTime();

        return DateFormat.getTimeInstance().format(date);
    }

    /**
     * Subclasses put the model build here; when it is left empty, build only sends its start and
     * completion events.
     */
    protected void performBuild() throws Exception {
        //OVERRIDE ME!
    }

    /**
     * The state returns to IDLE first; null reports completion, and any other value is reported as
     * a failure.
     */
    protected void finishBuild(Exception e) {
        setState(ESimState.IDLE);
        if (e == null) {
            fireBuildingModelComplete(EcolegoMessages.getString("AbstractServer.DoneMessage")); //$NON-NLS-1$
        } else {
            handleSimulationException(e);
        }
    }

    /**
     * Runs only when a project is available; exceptions propagate to startSimulation.
     */
    private final synchronized void parameterProcess() throws Exception {

        EcolegoProject project = getProject();

        if (project != null) {
            initParameterProcess();
            performParameterProcess();
            finishParameterProcess();
        }
    }

    private synchronized void initParameterProcess() throws Exception {
        log.clearLog();

        setTaskStarted();

        setState(ESimState.PARAMETER_PROCESSING);

        fireParameterProcessingStarted(EcolegoMessages.getString("AbstractServer.GeneratingParametersMessage")); //$NON-NLS-1$
    }

    /**
     * Registers the processor as the current task so that stopSimulation can abort it, then
     * pre-processes the project; when the project requests NaN checks, messages about infinite
     * parameter values are added to the log. The finally block clears the task even on failure, so
     * a later stop cannot abort a processor that has already finished.
     */
    public synchronized void performParameterProcess() throws Exception {
        EcolegoProject project = getProject();
        ParameterProcessor parameterProcessor = new ParameterProcessor();

        try {
            setCurrentTask(parameterProcessor);
            parameterProcessor.preProcess(project);
            if (SimulationUtil.isCheckNaN(project)) {
                // This local list hides the field, so the shared log is reached as this.log.
                List<ISimulationLogMessage> log = SimulationUtil.checkForInfiniteParameterValue(project);
                if (!StringUtil.isEmpty(log)) {
                    this.log.log(log);
                }
            }
        } finally {
            setCurrentTask(null);
        }

    }

    /**
     * After returning to IDLE, stores the parameter-processing checksum in the context's info and
     * the per-block checksums on the model, then flags the OutputInfo of each published parameter
     * output before firing completion.
     */
    private synchronized void finishParameterProcess() {
        setState(ESimState.IDLE);

        SimulationContext context = getSimulationContext();
        context.getSimulationInfo().setParameterProcessingChecksum(getSimulationModel().getPreconditions().getParameterProcessingCheckSum());
        SimulationPreconditions checker = getSimulationModel().getPreconditions();
        setChecksums(checker.getParameterProcessingBlocks());

        for (EntryDataObject<?> published : getSimulationModel().getPreconditions().getPublishedParameterOutputs()) {
            getSimulationContext().getOutputInfo(published.getId()).setPublished(true);
        }

        fireParameterProcessingComplete(EcolegoMessages.getString("AbstractServer.DoneMessage")); //$NON-NLS-1$
    }

    /**
     * Stores one checksum per object on the project's simulation model, keyed by GUID, using the
     * value computed by the preconditions.
     */
    private void setChecksums(Set<? extends EntryDataObject<?>> set) {
        SimulationModel model = getProject().getSimulationModel();
        SimulationPreconditions checker = getSimulationModel().getPreconditions();
        for (EntryDataObject<?> edo : set) {
            model.setCheckSum(edo.getGUID(), checker.getChecksum(edo));
        }
    }

    /**
     * Logs the failure and returns to IDLE. A SimulationException with error code ABORTED produces
     * the aborted message; any other exception produces the failure text followed by
     * e.getMessage(). The message is then sent as an error event with the current log.
     */
    public void handleSimulationException(Exception e) {

        Resources.log(EcolegoMessages.getString("AbstractServer.FailedToRunSimulationErrorMessage"), e); //$NON-NLS-1$
        setState(ESimState.IDLE);
        e.printStackTrace();
        String message;

        if (e instanceof SimulationException && ((SimulationException) e).getErrorCode() == SimulationException.ErrorCode.ABORTED) {
            message = EcolegoMessages.getString("AbstractServer.AbortedMessage"); //$NON-NLS-1$
        } else {
            message = EcolegoMessages.getString("AbstractServer.SimulationFailedErrorMessage"); //$NON-NLS-1$
            message += e.getMessage();
        }

        fireSimulationError(message);
    }

    /**
     * Runs only when a project is available; exceptions propagate to startSimulation.
     */
    private final synchronized void simulate() throws Exception {

        EcolegoProject project = getProject();

        if (project != null) {
            initSimulate();
            performSimulate();
            finishSimulate();
        }
    }

    protected void initSimulate() throws Exception {
        log.clearLog();
        setTaskStarted();
        setState(ESimState.RUNNING);
        fireODESolvingStarted(EcolegoMessages.getString("AbstractServer.SolvingDifferentialEquationsErrorMessage")); //$NON-NLS-1$
    }

    /**
     * Subclasses solve the differential equations here.
     */
    protected void performSimulate() throws Exception {
        //OVERRIDE ME!
    }

    /**
     * Records the simulation checksum and the per-block checksums, marks the published
     * pre-processing, simulation and post-processing outputs, then sends a final progress event of
     * 100 before the ODE completion event.
     */
    protected void finishSimulate() {

        setState(ESimState.IDLE);

        SimulationContext context = getSimulationContext();
        context.getSimulationInfo().setSimulationChecksum(getSimulationModel().getPreconditions().getSimulationCheckSum());
        SimulationPreconditions checker = getSimulationModel().getPreconditions();
        setChecksums(checker.getSimulationBlocks());

        for (EntryDataObject<?> published : checker.getPublishedPreProcessingOutputs()) {
            getSimulationContext().getOutputInfo(published.getId()).setPublished(true);
        }

        for (EntryDataObject<?> published : checker.getPublishedSimulationOutputs()) {
            getSimulationContext().getOutputInfo(published.getId()).setPublished(true);
        }

        for (EntryDataObject<?> published : checker.getPublishedPostProcessingOutputs()) {
            getSimulationContext().getOutputInfo(published.getId()).setPublished(true);
        }

        // This call also goes through the 500 ms throttle, so it is skipped if another progress
        // event was sent less than 500 ms earlier.
        fireSimulationProgressed(100, getNumberOfIterations(), EcolegoMessages.getString("AbstractServer.CompleteMessage")); //$NON-NLS-1$
        fireODESolvingComplete(EcolegoMessages.getString("AbstractServer.DoneMessage")); //$NON-NLS-1$
    }

    @Override
    public final synchronized void optimizeParameters() {
        EcolegoProject project = getProject();

        if (project != null) {
            try {
                initOptimizeParameters();
                performOptimizeParameters();
                finishOptimizeParameters();
            } catch (Exception e) {
                handleSimulationException(e);
            }
        }
    }

    /**
     * Same preparation as the other stages, with the state set to OPTIMIZING.
     */
    protected void initOptimizeParameters() throws Exception {
        log.clearLog();
        setTaskStarted();
        setState(ESimState.OPTIMIZING);
        fireOptimizationStarted(EcolegoMessages.getString("AbstractServer.OptimizingMessage")); //$NON-NLS-1$
    }

    /**
     * Subclasses perform the optimization here.
     */
    protected void performOptimizeParameters() throws Exception {
        //OVERRIDE ME!
    }

    protected void finishOptimizeParameters() {
        setState(ESimState.IDLE);
        fireOptimizationComplete(EcolegoMessages.getString("AbstractServer.DoneMessage")); //$NON-NLS-1$
    }

    @Override
    public final synchronized void exportModel(String path) {
        EcolegoProject project = getProject();

        if (project != null) {
            try {
                initExportModel(path);
                performExportModel(path);
                finishExportModel(path);
            } catch (Exception e) {
                handleSimulationException(e);
            }
        }
    }

    /**
     * The loop check on the data model runs before the state changes to EXPORTING_MODEL; if it
     * throws, the export stops and the error is reported.
     */
    protected void initExportModel(String path) throws Exception {

        log.clearLog();
        setTaskStarted();
        EcolegoProject project = getProject();
        AlgebraichLoopChecker cycleChecker = new AlgebraichLoopChecker();
        cycleChecker.test(project.getDataModel());

        setState(ESimState.EXPORTING_MODEL);
        fireExportingModelStarted(EcolegoMessages.getString("AbstractServer.ExportingModelMessage")); //$NON-NLS-1$
    }

    /**
     * Subclasses write the model to path here.
     */
    protected void performExportModel(String path) throws Exception {

        //OVERRIDE ME!
    }

    /**
     * The completion text gets the path with the string form of the log list appended to it.
     */
    protected void finishExportModel(String path) {

        setState(ESimState.IDLE);
        fireExportingModelComplete(String.format(EcolegoMessages.getString("AbstractServer.ModelExportedMessage"), path + log.getLog())); //$NON-NLS-1$
    }

    /**
     * Requires a project that is set and still reachable; getProject() is not checked for null
     * here.
     */
    public SimulationContext getSimulationContext() {
        return getProject().getSimulationModel().getCurrentContext();
    }

    public SimulationModel getSimulationModel() {
        return getProject().getSimulationModel();
    }

    /**
     * The iteration count is the context's number of simulations; a value above 1 marks outputs as
     * probabilistic.
     */
    public int getNumberOfIterations() {
        return getSimulationContext().getNumberOfSimulations();
    }

    /**
     * Only aborts the current task, if there is one; it does not change the state or send any
     * event itself.
     */
    @Override
    public void stopSimulation() {

        IAbortable task = getCurrentTask();
        if (task != null) {
            task.abort();
        }
    }

    @Override
    public synchronized void evaluate(String string) {
        throw new NotImplementedException();
    }

    protected List<String> getSimulationInputNames() {
        SimulationPreconditions checker = getSimulationModel().getPreconditions();
        return getSimulationInputNames(checker);
    }

    /**
     * Ids of the simulation inputs followed by "iteration"; for example, inputs a and b give [a,
     * b, iteration].
     */
    public static List<String> getSimulationInputNames(SimulationPreconditions checker) {
        List<String> ids = DomainUtil.getIds(checker.getSimulationInputs());
        ids.add("iteration");
        return ids;
    }

    /**
     * Ids of the simulation outputs followed by "time".
     */
    protected List<String> getSimulationOutputNames() {
        SimulationPreconditions checker = getSimulationModel().getPreconditions();
        List<String> ids = DomainUtil.getIds(checker.getSimulationOutputs());
        ids.add("time");
        return ids;
    }

    /**
     * Adds an OutputInfo for each published simulation output, plus a time info whenever the
     * simulation stage has any outputs.
     */
    protected void addSimulationOutputInfo() {
        SimulationPreconditions checker = getSimulationModel().getPreconditions();
        addOutputInfo(ESimulationStage.SIMULATION, checker.getPublishedSimulationOutputs());

        if (checker.getSimulationOutputs().size() > 0) {
            OutputInfo timeInfo = SimulationUtil.createTimeInfo(getProject(), ESimulationStage.SIMULATION);
            getSimulationContext().putInfo(timeInfo);
        }

    }

    /**
     * A post-processing time info is added only when the simulation stage has no outputs and
     * post-processing has some; for example, 0 simulation outputs and 3 post-processing outputs
     * give a POST_PROCESSING time info.
     */
    protected void addPostProcessingOutputInfo() {
        SimulationPreconditions checker = getSimulationModel().getPreconditions();
        addOutputInfo(ESimulationStage.POST_PROCESSING, checker.getPublishedPostProcessingOutputs());

        if (checker.getSimulationOutputs().size() == 0 && checker.getPostProcessingOutputs().size() > 0) {
            OutputInfo timeInfo = SimulationUtil.createTimeInfo(getProject(), ESimulationStage.POST_PROCESSING);
            getSimulationContext().putInfo(timeInfo);
        }
    }

    /**
     * Uses every parameter-processing output, not only the published ones.
     */
    protected void addParameterProcessingOutputInfo() {
        SimulationPreconditions checker = getSimulationModel().getPreconditions();

        addOutputInfo(ESimulationStage.PARAMETER_PROCESSING, checker.getParameterProcessingOutputs());
    }

    protected void addPreProcessingOutputInfo() {
        SimulationPreconditions checker = getSimulationModel().getPreconditions();
        addOutputInfo(ESimulationStage.PRE_PROCESSING, checker.getPublishedPreProcessingOutputs());
    }

    /**
     * Delegates with removeOldInfo set to true.
     */
    protected void addOutputInfo(ESimulationStage type, Collection<? extends EntryDataObject<?>> objects) {
        addOutputInfo(type, objects, true);
    }

    /**
     * Each implicitly enabled object gets an OutputInfo, marked probabilistic when there is more
     * than one iteration. An object outside the root namespace also gets an info for its
     * subsystem, added only if the context does not already contain that subsystem's id. Objects
     * that are not enabled are skipped.
     */
    protected void addOutputInfo(ESimulationStage type, Collection<? extends EntryDataObject<?>> objects, boolean removeOldInfo) {
        SimulationContext context = getSimulationContext();
        boolean probabilistic = getNumberOfIterations() > 1;

        for (EntryDataObject<?> d : objects) {

            if (d.isImplicitlyEnabled()) {
                context.putInfo(SimulationUtil.createOutputInfo(context, type, d, probabilistic));
                ISubSystem subSystem = d.getNamespace();

                if (!subSystem.isRoot() && !context.contains(subSystem.getId())) {
                    context.putInfo(SimulationUtil.createOutputInfo(subSystem));
                }
            }
        }
    }

    /**
     * Formats the stage clock's elapsed time; it is appended to the completion messages.
     */
    private final String getTime() {
        return String.format(EcolegoMessages.getString("AbstractServer.TimeMessage"), clock.getFormattedTime()); //$NON-NLS-1$
    }

    /**
     * Passes no iteration and no message, so no remaining-time text is built.
     */
    protected void fireSimulationProgressed(int progress) {
        fireSimulationProgressed(progress, 0, null);
    }

    /**
     * Throttled to one event per 500 ms. When no message is given, iteration is positive and the
     * task has run for more than 1 s, a remaining-time estimate is built. For example, 4000 ms for
     * 20 of 100 iterations gives 200 ms per iteration, times 80 iterations left, which is 16000 ms
     * remaining. lastProgressEventTime is updated only when an event is sent.
     */
    protected void fireSimulationProgressed(int progress, int iteration, String message) {

        long time = System.currentTimeMillis();
        long timeSinceLastEvent = time - lastProgressEventTime;

        if (timeSinceLastEvent > PROGRESS_FREQUENCY) {
            long taskTime = getTimeSinceTaskStarted();

            if (message == null && iteration > 0 && taskTime > 1000) {
                int totalIterations = getNumberOfIterations();
                double timePerIteration = (double) taskTime / iteration;
                long timeRemaining = (long) (timePerIteration * (totalIterations - iteration));
                message = String.format("%d/%d (Remaining %s)", iteration, totalIterations, StringUtil.getFormattedTimeShort(timeRemaining));
            }

            fireSimulationStateChange(SimulationEvent.Type.SIMULATION_PROGRESSED, message, progress);
            lastProgressEventTime = time;
        }
    }

    protected void setTaskStarted() {
        taskStarted = System.currentTimeMillis();
    }

    public long getTimeSinceTaskStarted() {
        return System.currentTimeMillis() - taskStarted;
    }

    protected void fireBuildingModelComplete(String message) {
        fireSimulationStateChange(SimulationEvent.Type.BUILDING_MODEL_COMPLETE, message + getTime(), 100);
    }

    protected void fireOptimizationProgressed(String message) {
        fireSimulationStateChange(SimulationEvent.Type.OPTIMIZATION_PROGRESSED, message, 100);
    }

    protected void fireBuildingModel(String message) {
        fireSimulationStateChange(SimulationEvent.Type.BUILDING_MODEL, message, 0);
    }

    /**
     * Parameter processing reports 100 when it starts and 0 when it completes, the reverse of most
     * of the other start and completion pairs.
     */
    protected void fireParameterProcessingStarted(String message) {
        fireSimulationStateChange(SimulationEvent.Type.PARAMETER_PROCESSING, message, 100);
    }

    protected void fireParameterProcessingComplete(String message) {
        fireSimulationStateChange(SimulationEvent.Type.PARAMETER_PROCESSING_COMPLETE, message + getTime(), 0);
    }

    protected void firePreProcessingStarted(String message) {
        fireSimulationStateChange(SimulationEvent.Type.PRE_PROCESSING, message, 100);
    }

    protected void firePreProcessingComplete(String message) {
        fireSimulationStateChange(SimulationEvent.Type.PRE_PROCESSING_COMPLETE, message + getTime(), 0);
    }

    protected void fireSimulationComplete(String message) {
        fireSimulationStateChange(SimulationEvent.Type.SIMULATION_COMPLETE, message, 100);
    }

    protected void fireSimulationStarted(String message) {
        fireSimulationStateChange(SimulationEvent.Type.SIMULATION_STARTED, message, 0);
    }

    protected void fireODESolvingComplete(String message) {
        fireSimulationStateChange(SimulationEvent.Type.ODE_SOLVING_COMPLETE, message + getTime(), 100);
    }

    protected void fireODESolvingStarted(String message) {
        fireSimulationStateChange(SimulationEvent.Type.ODE_SOLVING, message, 0);
    }

    protected void firePostProcessingComplete(String message) {
        fireSimulationStateChange(SimulationEvent.Type.POST_PROCESSING_COMPLETE, message + getTime(), 100);
    }

    protected void firePostProcessingStarted(String message) {
        fireSimulationStateChange(SimulationEvent.Type.POST_PROCESSING, message, 0);
    }

    protected void fireConnected(String message) {
        fireSimulationStateChange(SimulationEvent.Type.CONNECTED, message, 100);
    }

    protected void fireConnecting(String message) {
        fireSimulationStateChange(SimulationEvent.Type.CONNECTING, message, 0);
    }

    protected void fireOptimizationComplete(String message) {
        fireSimulationStateChange(SimulationEvent.Type.OPTIMIZATION_COMPLETE, message + getTime(), 100);
    }

    protected void fireOptimizationStarted(String message) {
        fireSimulationStateChange(SimulationEvent.Type.OPTIMIZING, message, 0);
    }

    protected void fireExportingModelStarted(String message) {
        fireSimulationStateChange(SimulationEvent.Type.EXPORTING_MODEL, message, 0);
    }

    protected void fireExportingModelComplete(String message) {
        fireSimulationStateChange(SimulationEvent.Type.EXPORTING_MODEL_COMPLETE, message + getTime(), 100);
    }

    protected void fireSimulationStateChange(SimulationEvent.Type type, String message) {
        fireSimulationStateChange(type, message, 0);
    }

    /**
     * Every event carries this server, the type, the current state, the progress, the current log
     * list and the message as a one-element array; a RemoteException is only printed, so a failing
     * client does not stop the stage.
     */
    protected void fireSimulationStateChange(SimulationEvent.Type type, String message, int progress) {
        try {
            List<ISimulationLogMessage> log = this.log.getLog();
            client.simulationStateChange(new SimulationEvent(this, type, state, progress, log, new String[] { message }));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Error events carry progress 0 and the log gathered so far.
     */
    protected void fireSimulationError(String message) {
        try {
            List<ISimulationLogMessage> log = this.log.getLog();
            client.simulationError(new SimulationEvent(this, SimulationEvent.Type.ERROR, state, 0, log, new String[] { message }));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Run by the JVM shutdown hook registered in the constructor; it unregisters the client it was
     * given.
     */
    public class ShutdownThread extends Thread {

        private final IClientProxy client;

        public ShutdownThread(IClientProxy client) {
            this.client = client;
        }

        @Override
        public void run() {
            unregister(client);
        }
    }

    /**
     * Null when no project is set or when the project has been garbage-collected.
     */
    public EcolegoProject getProject() {
        return projectRef != null ? projectRef.get() : null;
    }

    @Override
    public synchronized void setProject(String projectName) {
        if (projectName != null) {
            EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().getProject(projectName);
            projectRef = new WeakReference<EcolegoProject>(project);
            projectPath = project.getProjectHome().getAbsolutePath();
        } else {
            projectRef = null;
            projectPath = null;
        }
    }

    public String getProjectPath() {
        return projectPath;
    }

    /**
     * Runs parameter processing only.
     */
    public void generateParameterValues() {
        startSimulation(false, true, false);
    }

    /**
     * Runs build and simulation and skips parameter processing.
     */
    public void simulateOutputValues() throws Exception {
        startSimulation(true, false, true);
    }



}
