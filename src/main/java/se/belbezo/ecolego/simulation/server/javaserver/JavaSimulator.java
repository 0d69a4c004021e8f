/*
 * Runs one iteration of an Ecolego model through the internal Java ODE solvers and publishes its
 * results into the shared simulation context. The constructor reads solver, output and timeout
 * settings once. run(iteration) then drives preProcess (sampled parameters and pre-processing
 * results into the model), solve (state layout, writer and solver built once or per batch, then
 * simulate integrates between stop times), calculateOutputs (stored states replayed through the
 * model to evaluate outputs), and optional statistics. The writer, solver, current batch,
 * stateInfo and the volatile stop flag are shared across these steps. A scheduled timer thread can
 * set that flag through abort.
 */
package se.belbezo.ecolego.simulation.server.javaserver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.model.SolverSettingInfo;
import se.belbezo.ecolego.domain.model.SolverSettingPage;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.scripts.DefaultScriptContext;
import se.belbezo.ecolego.scripts.IScriptContext;
import se.belbezo.ecolego.simulation.model.Batch;
import se.belbezo.ecolego.simulation.model.BatchSet;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.ecolego.simulation.model.StateReferencePattern;
import se.belbezo.ecolego.simulation.server.AbstractODEWriter;
import se.belbezo.ecolego.simulation.server.DummyODEWriter;
import se.belbezo.ecolego.simulation.server.EServerType;
import se.belbezo.ecolego.simulation.server.ODEDiskWriter;
import se.belbezo.ecolego.simulation.server.ODEMemoryWriter;
import se.belbezo.ecolego.simulation.server.SimulationLog;
import se.belbezo.ecolego.simulation.server.javaserver.writers.ClassWriterHelper;
import se.belbezo.facilialib.benchmark.Clock;
import se.belbezo.facilialib.collections.MultiDimensionalDoubleArray;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.valuecontainer.MultiDimUtil;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.ArrayUtil;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.math.common.DefaultSimulationLogMessage;
import se.belbezo.math.common.IAbortable;
import se.belbezo.math.common.IMetadataConstants;
import se.belbezo.math.common.ISimulationLogMessage;
import se.belbezo.math.common.SimulationException;
import se.belbezo.math.ode.IEvent;
import se.belbezo.math.ode.IFixedStepSolver;
import se.belbezo.math.ode.IJavaODEModel2;
import se.belbezo.math.ode.ISolver;
import se.belbezo.math.ode.IVariableStepSolver;
import se.belbezo.math.ode.SolverException;
import se.belbezo.math.ode.solvers.NOTODE;
import se.belbezo.math.ode.solvers.ODE1;
import se.belbezo.math.ode.solvers.ODE113;
import se.belbezo.math.ode.solvers.ODE15s;
import se.belbezo.math.ode.solvers.ODE2;
import se.belbezo.math.ode.solvers.ODE23;
import se.belbezo.math.ode.solvers.ODE23s;
import se.belbezo.math.ode.solvers.ODE23t;
import se.belbezo.math.ode.solvers.ODE23tb;
import se.belbezo.math.ode.solvers.ODE3;
import se.belbezo.math.ode.solvers.ODE4;
import se.belbezo.math.ode.solvers.ODE45;
import se.belbezo.math.ode.solvers.ODE5;
import se.belbezo.math.ode.solvers.ODE853;
import se.belbezo.math.ode.solvers.RADAU5;
import se.belbezo.math.ode.solvers.message.ISolverMessage;

/**
 * Calls the internal java middle layer.
 */
public class JavaSimulator<V extends IEcolegoJavaModel> extends
                                AbstractSimulationProcessor<V>
                                implements ISimulator {

        /**
         * With HALT_AFTER_STARTUP, simulate throws an ABORTED SimulationException before any
         * integration, so an iteration runs only preprocessing, state layout, writer and solver
         * setup.
         */
        public enum DebugMode {
                NONE,
                HALT_AFTER_STARTUP
        }

        /**
         * IMPORTANT! Since we are executing multi-threaded code, these locks
         * must be used to prevent dead-locks.
         */
        public static final Object READ_OUTPUT_LOCK = new Object();
        /**
         * createAbsTol and createNonNegative hold this lock while they read settings and
         * compartment or transport properties, so two simulators building tolerance arrays at once
         * do not interleave those reads.
         */
        public static final Object ACCESS_PROJECT_LOCK = new Object();

        /**
         * These labels double as data ids: createStatisticOutputs stores a 0 or 1 under each
         * failure label, and seconds under the two time labels, for every iteration it runs on.
         */
        public static final String STAT_FAILED = EcolegoMessages
                        .getString("JavaSimulator.StatFailedLabel");
        public static final String STAT_FAILED_NAN = EcolegoMessages
                        .getString("JavaSimulator.StatFailedNaNLabel");
        public static final String STAT_FAILED_SOLVER = EcolegoMessages
                        .getString("JavaSimulator.StatFailedSolverLabel");
        public static final String STAT_FAILED_TIMED_OUT = EcolegoMessages
                        .getString("JavaSimulator.StatFailedTimedOutLabel");
        public static final String STAT_TIME = Labels.TIME;
        public static final String STAT_ODE_TIME = EcolegoMessages
                        .getString("JavaSimulator.StatODEtimeLabel");

        /**
         * Lists the six ids that createStatisticOutputs writes, in one array, so callers can look
         * up every per-iteration statistic series.
         */
        public static final String[] STAT_IDS = new String[] {
                        STAT_FAILED,
                        STAT_FAILED_NAN,
                        STAT_FAILED_SOLVER,
                        STAT_FAILED_TIMED_OUT,
                        STAT_ODE_TIME,
                        STAT_TIME,
        };

        /**
         * Static, so the mode set through setDebugMode affects every JavaSimulator instance,
         * including ones already constructed.
         */
        private static DebugMode debugMode = DebugMode.NONE;

        /**
         * Replaced by setupSolver on each call, which solve makes once per run or once per batch;
         * setStopFlag forwards the stop request to whichever solver is current.
         */
        private ISolver solver;
        /**
         * Receives the time points and states produced by the solver and is read back by
         * calculateOutputs and getOutput. createWriter keeps it across iterations while the state
         * count is unchanged; solve swaps in a DummyODEWriter when only post-processing outputs
         * exist.
         */
        private AbstractODEWriter writer;
        /**
         * Absolute tolerance arrays keyed by state count and held by soft references, so the
         * garbage collector may drop them and the next lookup rebuilds the array.
         */
        private final Map<Integer, SoftReference<double[]>> absCache;
        /**
         * Non-negativity flags keyed by state count like absCache; a stored null stands for no
         * constrained state.
         */
        private final Map<Integer, SoftReference<boolean[]>> nonNegativeCache;
        /**
         * Output time grid: the fixed-step grid for fixed-step solvers, otherwise the requested
         * output times. In SpecifiedOutput mode its length sets the writer capacity, and simulate
         * takes its first and last entries as the outer stop times.
         */
        private double[] tSpan;
        /**
         * Volatile because abort and clearAborted may run on the timer thread while the solve and
         * simulate loops read it on the simulating thread.
         */
        private volatile boolean stopFlag;
        /**
         * Batch set of the simulation model; null means the whole model is solved in one pass.
         */
        private final BatchSet batches;
        /**
         * Batch being solved, or null outside batch mode; it chooses the state count, tolerance
         * layout and the batch label added to error messages.
         */
        private Batch batch;
        private Double relTol;
        private Double initialStepSize;
        private Double maxStepSize;
        private Double minStepSize;
        private Integer refine;
        /**
         * max_newt, fnewt and thet are passed only to RADAU5 in setUpSolverVariableStep.
         */
        private final Integer max_newt;
        private Double fnewt;
        private final Double thet;
        private ISolver.OutputOption outputOption;
        private final double startTime;
        private final double endTime;
        /**
         * Extra stop times from the project; simulate restarts the variable-step solver at each of
         * them.
         */
        private final double discreteTimePoints[];
        private final boolean normControl;
        private final int maxConsecutiveMinStep;
        private final Boolean bdf;
        private final Integer maxOrder;
        private final IVariableStepSolver.ESparsityMode sparsityMode;
        /**
         * State layout (counts, positions, batch mappings) rebuilt by updateStateInfo at the start
         * of every solve and read by writer, solver and tolerance setup.
         */
        private StateInfo stateInfo;
        /**
         * Sorted by simulate into segment boundaries; solve clears it per run, and simulate adds
         * each time where the solver stopped, so later batches of the same run restart at those
         * times too.
         */
        private final Set<Double> discretePoints;
        private final SimulationSettings settings;
        /**
         * When true, run skips preProcess and calculateOutputs and performs only the solve.
         */
        private boolean internalDataOnly;
        /**
         * Single-thread scheduler for the timeout task, created on first use by restartTimer and
         * shut down by dispose.
         */
        private ScheduledExecutorService pool;

        public static DebugMode getDebugMode() {
                return debugMode;
        }

        /**
         * Changes the static mode for all instances at once.
         */
        public static void setDebugMode(DebugMode debugMode) {
                JavaSimulator.debugMode = debugMode;
        }

        public Double getRelTol() {
                return relTol;
        }

        public Double getInitialStepSize() {
                return initialStepSize;
        }

        public Double getMaxStepSize() {
                return maxStepSize;
        }

        public Double getMinStepSize() {
                return minStepSize;
        }

        public Integer getRefine() {
                return refine;
        }

        public ISolver.OutputOption getOutputOption() {
                return outputOption;
        }

        /**
         * Executed on the pool thread once the scheduled timeout elapses; if stopTimer cancels it
         * first, nothing happens.
         */
        private class TimeOutTask implements Runnable {

                @Override
                public void run() {
                        setTimedOut();
                }
        }

        /**
         * Timeout in seconds, as restartTimer schedules with TimeUnit.SECONDS; null disables the
         * timer entirely.
         */
        private Long timeOut = null;
        private ScheduledFuture<?> timeOutFuture;
        private long elapsedTime;
        /**
         * The four clocks are recreated at the start of each run, so statistics and printed times
         * cover one iteration; clock spans the whole run and solveClock only solve.
         */
        private Clock clock;
        private Clock preClock;
        private Clock solveClock;
        private Clock postClock;

        /**
         * Records a SolverException whose type is "Timed out", which createStatisticOutputs maps
         * to the timed-out flag, and then aborts with TIME_OUT. The abort override raises the stop
         * flag, so batch and segment loops exit and the current solver is told to stop.
         */
        protected synchronized void setTimedOut() {
                handleStateExceptionThrown(new SolverException(
                                EcolegoMessages.getString("JavaSimulator.TimedOutErrorMessage"),
                                "Timed out"));
                abort(IAbortable.EReason.TIME_OUT,
                                String.format(
                                                EcolegoMessages
                                                                .getString("JavaSimulator.TimedOutForIterationErrorMessage"),
                                                getIteration(), getCurrentBatchMessage()));
        }

        /**
         * Besides the superclass abort, raises the stop flag on this object and on the current
         * solver so integration loops see the request.
         */
        @Override
        public synchronized void abort(IAbortable.EReason reason, String message) {
                super.abort(reason, message);
                setStopFlag(true);
        }

        /**
         * Lowers the stop flag again; run calls this first, so an abort from a previous iteration
         * does not cut the next one short.
         */
        @Override
        public synchronized void clearAborted() {
                super.clearAborted();
                setStopFlag(false);
        }

        /**
         * Reads every solver setting once; apart from writer, solver, batch, stateInfo and the
         * caches, the configuration is fixed for this simulator's lifetime.
         */
        public JavaSimulator(EcolegoProject project, SimulationLog log)
                        throws Exception {
                super(project, log);

                settings = SimulationUtil.getSimulationSettings(project);
                startTime = SimulationUtil.getStartTime(settings);
                endTime = SimulationUtil.getEndTime(settings);
                discretePoints = new HashSet<Double>();

                // More than one simulation makes the run probabilistic; that also forces
                // SpecifiedOutput below, so every iteration reports on the same tSpan grid.
                boolean prob = getContext().getNumberOfSimulations() > 1;
                ((IEcolegoJavaModel) getModel()).setProbabilistic(prob);

                // Batch mode also forces SpecifiedOutput, which lets solve pad failed batches with
                // NaN at tSpan times. Otherwise the project output option maps to refined output
                // (add none), additional output (add both) or specified output.
                if (prob
                                || settings.getSetting(SimulationSettings.SETTING_BATCH_MODE)) {
                        outputOption = ISolver.OutputOption.SpecifiedOutput;
                } else if (settings.isOutputOptionAddNone()) {
                        outputOption = ISolver.OutputOption.RefinedOutput;
                } else if (settings.isOutputOptionAddBoth()) {
                        outputOption = ISolver.OutputOption.AdditionalOutput;
                } else {
                        outputOption = ISolver.OutputOption.SpecifiedOutput;
                }

                // Newton iteration settings used only by RADAU5; an automatic fnewt becomes -1,
                // which is passed to the solver unchanged.
                max_newt = settings.getSetting(SolverSettingInfo.MAX_NEWT);
                thet = settings.getSetting(SolverSettingInfo.THET);
                fnewt = settings.getSetting(SolverSettingInfo.F_NEWT);
                if (IMetadataConstants.D_AUTO.equals(fnewt)) {
                        fnewt = -1.;
                }

                // An automatic relative tolerance becomes 0.001.
                relTol = settings.getSetting(SolverSettingInfo.REL_ERROR_TOLERANCE);
                if (IMetadataConstants.D_AUTO.equals(relTol)) {
                        relTol = 0.001;
                }

                relTol = settings.getSetting(SolverSettingInfo.REL_ERROR_TOLERANCE);
                if (IMetadataConstants.D_AUTO.equals(relTol)) {
                        relTol = 0.001;
                }
                // Automatic initial, maximum and minimum step sizes become -1, and these values
                // are handed unchanged to the solver setters in setUpSolverVariableStep.
                initialStepSize = settings
                                .getSetting(SolverSettingInfo.INIT_STEP_SIZE);
                if (IMetadataConstants.D_AUTO.equals(initialStepSize)) {
                        initialStepSize = -1.;
                }
                maxStepSize = settings.getSetting(SolverSettingInfo.MAX_STEP_SIZE);
                if (IMetadataConstants.D_AUTO.equals(maxStepSize)) {
                        maxStepSize = -1.;
                }
                minStepSize = settings.getSetting(SolverSettingInfo.MIN_STEP_SIZE);
                if (IMetadataConstants.D_AUTO.equals(minStepSize)) {
                        minStepSize = -1.;
                }
                // An automatic refine setting becomes 1.
                refine = settings.getSetting(SolverSettingInfo.REFINE);
                if (IMetadataConstants.I_AUTO.equals(refine)) {
                        refine = 1;
                }

                normControl = settings.getSetting(SolverSettingInfo.NORM_CONTROL);
                maxConsecutiveMinStep = settings
                                .getSetting(SolverSettingInfo.MAX_CONSECUTIVE_MIN_STEP);
                bdf = settings.getSetting(SolverSettingInfo.BDF);
                maxOrder = settings.getSetting(SolverSettingInfo.MAX_ORDER);
                // The sparsity mode depends on the fixed state count; isSparse tests it against
                // DENSE.
                sparsityMode = SimulationUtil.getSparsityMode(settings,
                                getNumberOfStates());
                discreteTimePoints = ArrayUtil.toDoubleArray(SimulationUtil
                                .setUpDiscreteTimePoints(project));

                // Fixed-step solvers get their own evenly stepped grid as tSpan; variable-step
                // solvers get the requested output times.
                if (settings.getSolver(EServerType.INTERNAL).getSolverType() == SolverSettingPage.ESolverType.FIXED_TIMESTEP) {
                        tSpan = SimulationUtil.setUpFixedSolverTimePoints(settings);
                } else {
                        tSpan = CollectionUtil.toArray(SimulationUtil.setUpTSpan(settings));
                }

                absCache = new HashMap<Integer, SoftReference<double[]>>();
                nonNegativeCache = new HashMap<Integer, SoftReference<boolean[]>>();

                // A null batch set leaves the simulator in single-pass mode for solve and the
                // tolerance builders.
                batches = getProject().getSimulationModel().getBatchSet();
                // A script context is created and handed to the model only when the counter
                // reports external models.
                if (getCounter().getExternalModels().size() > 0) {
                        IScriptContext scriptContext = new DefaultScriptContext(getProject(),
                                        (IEcolegoJavaModel) getModel(), log);
                        ((IEcolegoJavaModel) getModel()).setScriptContext(scriptContext);
                }

                // Read once; run starts the timer for each iteration only when this is non-null.
                timeOut = settings.getSetting(SimulationSettings.SETTING_TIMEOUT);
        }

        public boolean isInternalDataOnly() {
                return internalDataOnly;
        }

        public void setInternalDataOnly(boolean internalDataOnly) {
                this.internalDataOnly = internalDataOnly;
        }

        /**
         * Chooses fixed- or variable-step setup from the internal solver page, then turns on
         * solver statistics when stats display is enabled and applies the output option. It reads
         * batch, stateInfo and writer, so solve calls it after updateStateInfo, createWriter and,
         * in batch mode, after selecting the batch and setting the writer mapping.
         */
        public ISolver setupSolver() {

                SolverSettingPage solverInfo = settings
                                .getSolver(EServerType.INTERNAL);
                if (solverInfo.getSolverType() == SolverSettingPage.ESolverType.FIXED_TIMESTEP) {
                        solver = setUpSolverFixedStep();
                } else {
                        solver = setUpSolverVariableStep();
                }
                if (SimulationUtil.isDisplayStats(getProject())) {
                        solver.stats(true);
                }
                solver.setOutputOption(outputOption);

                return solver;
        }

        /**
         * Builds the selected fixed-step solver over a state vector sized for the current batch,
         * or for all states outside batch mode; the solvers are chosen by identity against the
         * setting page constants.
         */
        private IFixedStepSolver setUpSolverFixedStep() {
                int n;
                if (batch != null) {
                        n = stateInfo.getNumberOfStatesForBatch(batch);
                } else {
                        n = stateInfo.totalNumberOfStates;
                }

                // Only the end points are given here; simulate replaces the span with the full
                // tSpan grid and sets the initial condition before solving.
                double[] tspan = new double[] { startTime, endTime };

                double stepSize = settings.getSetting(SolverSettingInfo.STEP_SIZE);
                // An automatic step size divides the interval into 50 steps, for example start 0
                // and end 100 give a step of 2.
                if (IMetadataConstants.D_AUTO.equals(stepSize)) {
                        stepSize = (endTime - startTime) / 50.;
                }

                SolverSettingPage solverInfo = settings.getSolver(EServerType.INTERNAL);
                IJavaODEModel2 model = (IJavaODEModel2) getModel();

                IFixedStepSolver solver;
                if (solverInfo == SolverSettingPage.JAVA_ODE1) {
                        solver = new ODE1(model, writer, tspan, new double[n], stepSize);
                } else if (solverInfo == SolverSettingPage.JAVA_ODE2) {
                        ODE2 solver2 = new ODE2(model, writer, tspan, new double[n], stepSize);
                        solver = solver2;
                } else if (solverInfo == SolverSettingPage.JAVA_ODE3) {
                        ODE3 solver3 = new ODE3(model, writer, tspan, new double[n],
                                        stepSize);
                        solver = solver3;

                } else if (solverInfo == SolverSettingPage.JAVA_ODE4) {
                        ODE4 solver4 = new ODE4(model, writer, tspan, new double[n],
                                        stepSize);
                        solver = solver4;
                } else if (solverInfo == SolverSettingPage.JAVA_ODE5) {
                        ODE5 solver5 = new ODE5(model, writer, tspan, new double[n],
                                        stepSize);
                        solver = solver5;
                } else {
                        solver = null;
                }

                return solver;
        }

        private IVariableStepSolver setUpSolverVariableStep() {
                int n;
                if (batch != null) {
                        n = stateInfo.getNumberOfStatesForBatch(batch);
                } else {
                        n = stateInfo.totalNumberOfStates;
                }

                // Start and end are placeholders; simulate sets a new span for every segment
                // between stop times.
                double[] tspan = new double[] { startTime, endTime };
                // Outside batch mode, tolerance and non-negativity arrays are looked up by state
                // count and built only when missing or cleared. In batch mode they are built per batch.
                double[] atol = batch == null ? CollectionUtil.get(absCache, n) : null;
                if (atol == null) {
                        atol = createAbsTol(n);
                }
                boolean[] nonNegative = batch == null ? CollectionUtil.get(nonNegativeCache, n) : null;
                if (nonNegative == null) {
                        nonNegative = createNonNegative(n);
                }

                // The solver page is matched by identity against the JAVA_* constants; each solver
                // starts with a zero state vector of length n that simulate overwrites.
                SolverSettingPage solverInfo = settings.getSolver(EServerType.INTERNAL);
                IJavaODEModel2 model = (IJavaODEModel2) getModel();

                IVariableStepSolver solver;
                // With no states at all, NOTODE is used whatever solver the settings name.
                if (stateInfo.totalNumberOfStates == 0) {
                        solver = new NOTODE(model, writer, tspan, new double[n], atol,
                                        relTol);
                } else if (solverInfo == SolverSettingPage.JAVA_ODE23) {
                        ODE23 solver23 = new ODE23(model, writer, tspan, new double[n], atol,
                                        relTol);
                        solver = solver23;
                } else if (solverInfo == SolverSettingPage.JAVA_ODE45) {
                        ODE45 solver45 = new ODE45(model, writer, tspan, new double[n],
                                        atol, relTol);
                        solver = solver45;
                } else if (solverInfo == SolverSettingPage.JAVA_ODE853) {
                        ODE853 solver853 = new ODE853(model, writer, tspan, new double[n],
                                        atol, relTol);
                        solver = solver853;
                } else if (solverInfo == SolverSettingPage.JAVA_RADAU5) {
                        RADAU5 solverRADAU5 = new RADAU5(model, writer, tspan,
                                        new double[n], atol, relTol);
                        solver = solverRADAU5;
                } else if (solverInfo == SolverSettingPage.JAVA_ODE15s) {
                        ODE15s solver15s = new ODE15s(model, writer, tspan, new double[n],
                                        atol, relTol);
                        solver = solver15s;
                } else if (solverInfo == SolverSettingPage.JAVA_ODE15s_BDF) {
                        ODE15s solver15s = new ODE15s(model, writer, tspan, new double[n],
                                        atol, relTol);
                        solver = solver15s;
                } else if (solverInfo == SolverSettingPage.JAVA_ODE23s) {
                        ODE23s solver23s = new ODE23s(model, writer, tspan, new double[n],
                                        atol, relTol);
                        solver = solver23s;
                } else if (solverInfo == SolverSettingPage.JAVA_ODE23t) {
                        ODE23t solver23t = new ODE23t(model, writer, tspan, new double[n],
                                        atol, relTol);
                        solver = solver23t;
                } else if (solverInfo == SolverSettingPage.JAVA_ODE23tb) {
                        ODE23tb solver23tb = new ODE23tb(model, writer, tspan,
                                        new double[n], atol, relTol);
                        solver = solver23tb;
                } else if (solverInfo == SolverSettingPage.JAVA_ODE113) {
                        ODE113 solver113 = new ODE113(model, writer, tspan, new double[n],
                                        atol, relTol);
                        solver = solver113;
                } else {
                        // An unrecognised page returns null before any of the option setters below
                        // run.
                        return null;
                }

                // Options shared by every variable-step solver follow; the sparsity pattern and
                // grouping come from stateInfo for the current batch, or for a null batch outside
                // batch mode.
                solver.setAutoUpdateAbsTol(settings
                                .getSetting(SolverSettingInfo.UPDATE_ABS_ERROR_TOLERANCE));
                solver.setSparsityMode(sparsityMode);
                if (isSparse()) {
                        solver.setSparsityPattern(stateInfo.getStatePattern(batch));
                        solver.setGrouping(stateInfo.getGrouping(batch));
                }

                // Values of -1 here come from automatic settings in the constructor.
                solver.setInitialStep(initialStepSize);
                solver.setMaxStep(maxStepSize);
                solver.setMinStep(minStepSize);
                solver.setRefine(refine);
                solver.setNormControl(normControl);
                // nonNegative is null when saturation is disabled or no state is flagged.
                solver.setNonNegative(nonNegative);
                solver.setMaxConsecutiveMinStep(maxConsecutiveMinStep);

                // BDF is enabled for ODE15s exactly when the BDF page was chosen, so the selected
                // page decides it, not the bdf field.
                if (solver instanceof ODE15s) {
                        ODE15s solver15s = (ODE15s) solver;
                        if (solverInfo == SolverSettingPage.JAVA_ODE15s_BDF) {
                                solver15s.setBDF(true);
                        } else {
                                solver15s.setBDF(false);
                        }
                        solver15s.setMaxOrder(maxOrder);
                }

                // Only RADAU5 receives the Newton iteration count, fnewt and thet settings.
                if (solver instanceof RADAU5) {
                        RADAU5 solverRADAU5 = (RADAU5) solver;
                        solverRADAU5.setMax_newt(max_newt);
                        solverRADAU5.setFnewt(fnewt);
                        solverRADAU5.setThet(thet);
                }

                return solver;
        }

        /**
         * Reuses the existing writer when it was built for the same total state count, and
         * otherwise disposes it and builds a new one. Capacity is the tSpan length in
         * SpecifiedOutput mode, else the data-point limit setting. When memory should be
         * minimised, states go to a disk writer under the workspace home; otherwise they are kept
         * in memory.
         */
        private void createWriter(StateInfo info)
                        throws FileNotFoundException, IOException {
                int n = info.totalNumberOfStates;
                if (writer != null) {
                        int noStates = writer.getNumberOfStates();
                        // A changed state count, for example after the layout changed between
                        // runs, makes the old writer unusable, so it is closed and rebuilt.
                        if (noStates != n) {
                                disposeWriter();
                        }
                }
                if (writer == null) {
                        int maxNumberPoints;
                        if (outputOption == ISolver.OutputOption.SpecifiedOutput) {
                                maxNumberPoints = tSpan.length;
                        } else {
                                maxNumberPoints = settings
                                                .getSetting(SolverSettingInfo.LIMIT_DATAPOINTS);
                        }
                        // Decimation comes straight from the settings and is passed to both writer
                        // types.
                        int decimation = getDecimation();

                        if (SimulationUtil.isMinimizeMemoryConsumption()) {
                                File home = Workspace.getWorkspace()
                                                .getWorkspacePersistence().getWorkspaceHome();
                                writer = new ODEDiskWriter(home, maxNumberPoints, decimation, n,
                                                info.requiredStatePositions);
                        } else {
                                writer = new ODEMemoryWriter(maxNumberPoints, decimation, n,
                                                info.requiredStatePositions);
                        }
                }
        }

        /**
         * Closes before disposing and then clears the field, so createWriter sees null and builds
         * a fresh writer.
         */
        private void disposeWriter() throws IOException {
                if (writer != null) {
                        writer.close();
                        writer.dispose();
                        writer = null;
                }
        }

        /**
         * Builds one absolute tolerance per state, for the current batch or for all states, and
         * caches it by n. The key is n alone, so the cached array is read only outside batch
         * mode.
         */
        public double[] createAbsTol(int n) {
                double[] atol;

                // Settings and project properties are read under the shared project lock.
                synchronized (ACCESS_PROJECT_LOCK) {
                        double absTolDefault = settings
                                        .getSetting(SolverSettingInfo.ABS_ERROR_TOLERANCE);
                        // An automatic default absolute tolerance becomes 1e-6, and every entry
                        // starts at that default.
                        if (IMetadataConstants.D_AUTO.equals(absTolDefault)) {
                                absTolDefault = 1.e-6;
                        }
                        atol = new double[n];
                        Arrays.fill(atol, absTolDefault);

                        // With norm control on, the uniform default is kept and per-state
                        // tolerances from compartments and transports are not read.
                        if (!normControl) {
                                ClassWriterHelper counter = getCounter();
                                // Batch mode: fixed-state references get their position from the
                                // counter for this batch; a reference without its own tolerance
                                // keeps the default.
                                if (batch != null) {
                                        for (InventoryReference ref : batch
                                                        .getFixedStateReferences()) {
                                                if (ref.getInventory() instanceof Compartment) {
                                                        int index = counter.getFixedStatePosition(batch,
                                                                        ref);
                                                        Double absTol = PropertyHelper.getAbsTol(
                                                                        (Compartment) ref.getInventory(),
                                                                        ref.getIndices());
                                                        if (absTol != null) {
                                                                atol[index] = absTol;
                                                        }
                                                }
                                        }
                                        // Each transport reference covers one block of
                                        // discretization states. For example, with 3
                                        // discretizations, transport start position 10 and an
                                        // enabled-index offset of 2, realPos becomes 10 + 2 * 3 =
                                        // 16; the batch mapping turns that into a batch position,
                                        // and 3 consecutive entries get the tolerance.
                                        for (InventoryReference ref : batch
                                                        .getDynamicStateReferences()) {
                                                TransportBegin begin = (TransportBegin) ref
                                                                .getInventory();
                                                Double absTol = PropertyHelper.getAbsTol(begin,
                                                                ref.getIndices());
                                                if (absTol != null) {
                                                        int t = getCounter().getTransportIdentifier(
                                                                        begin);
                                                        int no = stateInfo.noDiscretizationsForTransport[t];
                                                        int realPos = stateInfo.transportStatePosition[t];
                                                        int[] enabledIndices = DomainUtil
                                                                        .getEnabledIndexPositions(ref);
                                                        int[] s = DomainUtil
                                                                        .getEnabledSizesForScenario(begin);
                                                        realPos += MultiDimUtil.getOffset(enabledIndices,
                                                                        s)
                                                                        * no;
                                                        int batchPos = stateInfo.realStateToBatchStateMapping[realPos];
                                                        Arrays.fill(atol, batchPos, batchPos + no,
                                                                        absTol.doubleValue());
                                                }
                                        }
                                } else {
                                        // Outside batch mode each compartment's states are
                                        // consecutive from its fixed-state position, one per
                                        // enabled index combination, in the iteration order of
                                        // iterateIndices.
                                        Set<EntryDataObject<?>> edos = counter
                                                        .getFixedStateObjects();
                                        for (EntryDataObject<?> edo : edos) {
                                                if (edo instanceof Compartment) {
                                                        Iterator<Object[]> i = DomainUtil.iterateIndices(
                                                                        edo, true, false, true);
                                                        int index = counter.getFixedStatePosition(edo);
                                                        while (i.hasNext()) {
                                                                Object[] indices = i.next();
                                                                Double absTol = PropertyHelper
                                                                                .getAbsTol(
                                                                                                (Compartment) edo,
                                                                                                indices);
                                                                if (absTol != null) {
                                                                        atol[index] = absTol;
                                                                }
                                                                index++;
                                                        }
                                                }
                                        }
                                        // Transport states follow all fixed states. For each
                                        // transport the per-index tolerances are collected once,
                                        // then repeated for every discretization element, so 2
                                        // indices and 3 discretizations fill 6 entries in the
                                        // order i0, i1, i0, i1, i0, i1.
                                        int index = counter.getTotalNumberOfFixedStates();
                                        List<TransportBegin> transports = counter
                                                        .getTransportsBegins();
                                        for (int t = 0; t < transports.size(); t++) {
                                                TransportBegin begin = transports.get(t);
                                                int[] sizes = DomainUtil
                                                                .getEnabledSizesForScenario(begin);
                                                int size = MultiDimUtil.getTotalSize(sizes);

                                                Double[] absTol = new Double[size];
                                                Iterator<Object[]> i = DomainUtil.iterateIndices(
                                                                begin, true, false, true);
                                                int count = 0;
                                                while (i.hasNext()) {
                                                        Object[] indices = i.next();
                                                        absTol[count++] = PropertyHelper.getAbsTol(begin,
                                                                        indices);
                                                }
                                                for (int e = 0; e < stateInfo.noDiscretizationsForTransport[t]; e++) {
                                                        for (count = 0; count < size; count++) {
                                                                // A null tolerance for an index leaves the default
                                                                // at that position, but the index still advances.
                                                                if (absTol[count] != null) {
                                                                        atol[index] = absTol[count];
                                                                }
                                                                index++;
                                                        }
                                                }
                                        }
                                }
                        }
                        // Stored under the state count alone, whether or not a batch was active.
                        CollectionUtil.put(absCache, n, atol);
                }
                return atol;
        }

        /**
         * Returns one flag per state marking those that must stay non-negative, or null when
         * saturation is disabled or no state is flagged. It uses the same state layout as
         * createAbsTol and stores the result, null included, in nonNegativeCache under n while
         * holding the project lock.
         */
        public boolean[] createNonNegative(int n) {

                synchronized (ACCESS_PROJECT_LOCK) {
                        if (!settings
                                        .getSetting(SolverSettingInfo.SATURATION_ENABLED)) {
                                nonNegativeCache.put(n, null);
                                return null;
                        }
                        boolean[] nonNegative = new boolean[n];
                        Arrays.fill(nonNegative, false);
                        boolean any = false;

                        ClassWriterHelper counter = getCounter();
                        // Batch mode: compartments are looked up by their batch position, and only
                        // a TRUE property marks a state; null or false leave it unconstrained.
                        if (batch != null) {
                                for (InventoryReference ref : batch
                                                .getFixedStateReferences()) {
                                        EntryDataObject<?> edo = (EntryDataObject<?>) ref
                                                        .getInventory();
                                        if (edo instanceof Compartment) {
                                                Boolean negative = PropertyHelper.getNonNegative(
                                                                (Compartment) ref.getInventory(),
                                                                ref.getIndices());
                                                int index = counter.getFixedStatePosition(batch,
                                                                ref);
                                                if (negative != null && negative) {
                                                        nonNegative[index] = true;
                                                        any = true;
                                                }
                                        }
                                }
                                // A flagged transport reference marks all its discretization
                                // states; the batch position is derived as in createAbsTol,
                                // realPos = start + offset * discretizations, mapped through
                                // realStateToBatchStateMapping.
                                for (InventoryReference ref : batch
                                                .getDynamicStateReferences()) {
                                        TransportBegin begin = (TransportBegin) ref
                                                        .getInventory();
                                        Boolean negative = PropertyHelper.getNonNegative(
                                                        begin,
                                                        ref.getIndices());
                                        if (negative != null && negative) {
                                                any = true;
                                                int t = getCounter()
                                                                .getTransportIdentifier(begin);
                                                int no = stateInfo.noDiscretizationsForTransport[t];
                                                int realPos = stateInfo.transportStatePosition[t];
                                                int[] enabledIndices = DomainUtil
                                                                .getEnabledIndexPositions(ref);
                                                int[] s = DomainUtil
                                                                .getEnabledSizesForScenario(begin);
                                                realPos += MultiDimUtil
                                                                .getOffset(enabledIndices, s)
                                                                * no;
                                                int batchPos = stateInfo.realStateToBatchStateMapping[realPos];
                                                Arrays.fill(nonNegative, batchPos, batchPos + no,
                                                                negative);
                                        }
                                }
                        } else {
                                // Outside batch mode compartment states are walked consecutively
                                // from each compartment's fixed-state position, advancing one per
                                // index combination.
                                Set<EntryDataObject<?>> edos = counter.getFixedStateObjects();
                                for (EntryDataObject<?> edo : edos) {
                                        if (edo instanceof Compartment) {
                                                Iterator<Object[]> i = DomainUtil.iterateIndices(
                                                                edo, true, false, true);
                                                int index = counter.getFixedStatePosition(edo);
                                                while (i.hasNext()) {
                                                        Object[] indices = i.next();
                                                        Boolean negative = PropertyHelper.getNonNegative(
                                                                        (Compartment) edo, indices);
                                                        if (negative != null && negative) {
                                                                nonNegative[index] = true;
                                                                any = true;
                                                        }
                                                        index++;
                                                }
                                        }
                                }
                                // Transport states start right after the fixed states; each
                                // transport occupies discretizations times index-count entries.
                                int index = counter.getTotalNumberOfFixedStates();
                                List<TransportBegin> transports = counter.getTransportsBegins();
                                for (int t = 0; t < transports.size(); t++) {
                                        TransportBegin begin = transports.get(t);
                                        int[] sizes = DomainUtil
                                                        .getEnabledSizesForScenario(begin);
                                        int size = MultiDimUtil.getTotalSize(sizes);

                                        Boolean[] nonNeg = new Boolean[size];
                                        Iterator<Object[]> i = DomainUtil.iterateIndices(
                                                        begin, true, false, true);
                                        int count = 0;
                                        while (i.hasNext()) {
                                                Object[] indices = i.next();
                                                nonNeg[count] = PropertyHelper.getNonNegative(
                                                                begin, indices);
                                                if (nonNeg[count] != null && nonNeg[count]) {
                                                        any = true;
                                                }
                                                count++;
                                        }
                                        // If any flag has been seen, the transport's block is
                                        // walked entry by entry and flagged indices are repeated
                                        // per discretization; otherwise the index jumps over the
                                        // block, for example 3 discretizations times 2 indices
                                        // skip 6 entries, so later transports stay aligned.
                                        if (any) {
                                                for (int e = 0; e < stateInfo.noDiscretizationsForTransport[t]; e++) {
                                                        for (count = 0; count < size; count++) {
                                                                if (nonNeg[count] != null
                                                                                && nonNeg[count]) {
                                                                        nonNegative[index] = true;
                                                                }
                                                                index++;
                                                        }
                                                }
                                        } else {
                                                index += stateInfo.noDiscretizationsForTransport[t] * size;
                                        }
                                }
                        }
                        // With no flagged state at all, null is returned so the solver applies no
                        // non-negativity constraint.
                        if (any) {
                                CollectionUtil.put(nonNegativeCache, n, nonNegative);
                                return nonNegative;
                        } else {
                                CollectionUtil.put(nonNegativeCache, n, null);
                                return null;
                        }
                }
        }

        public Batch getCurrentBatch() {
                return batch;
        }

        /**
         * Zero when there is no batch set.
         */
        public int getTotalBatchNumber() {
                return batches != null ? batches.size() : 0;
        }

        /**
         * One-based for display; -1 outside batch mode.
         */
        public int getCurrentBatchNumber() {
                if (batch != null) {
                        return batch.getIndex() + 1;
                } else {
                        return -1;
                }
        }

        /**
         * Passes the configured start and end times to the model as the named inputs start_time
         * and end_time before telling it that the simulation has started.
         */
        public void notifySimulationStarted() throws Exception {
                ((IEcolegoJavaModel) getModel()).setInput("start_time",
                                SimulationUtil.getStartTime(settings));
                ((IEcolegoJavaModel) getModel()).setInput("end_time",
                                SimulationUtil.getEndTime(settings));
                ((IEcolegoJavaModel) getModel()).simulationStarted();
        }

        public void notifySimulationEnded() throws Exception {
                ((IEcolegoJavaModel) getModel()).simulationEnded();
        }

        /**
         * Runs one iteration: timer, preprocessing, solve and output calculation, with statistics
         * and timer cancellation in a finally block, so they also happen when a step throws. Each
         * phase is timed separately and printed when stats display is on.
         */
        @Override
        public void run(int iteration) throws Exception {
                clock = new Clock();
                preClock = new Clock();
                solveClock = new Clock();
                postClock = new Clock();

                clock.start();
                setIteration(iteration);
                // Abort state and recorded exceptions are reset first, so a failure or timeout of
                // the previous iteration does not leak into this one.
                clearAborted();

                clearExceptions();

                try {
                        if (timeOut != null) {
                                restartTimer();
                        }
                        if (!internalDataOnly) {
                                preClock.start();
                                preProcess();
                                preClock.stop();
                        }
                        // Preprocessing records errors instead of throwing, so a recorded
                        // exception is what prevents solving with bad inputs here.
                        if (getException() == null) {
                                solveClock.start();
                                solve();
                                solveClock.stop();
                                // The abort state is checked between the solve and output
                                // calculation.
                                checkAborted();

                                if (!internalDataOnly) {
                                        postClock.start();
                                        calculateOutputs();
                                        postClock.stop();
                                }
                        }
                } finally {
                        // Statistics are written even when an exception escapes, so a failed
                        // iteration still has its failure flags and times in the context.
                        if (SimulationUtil.isCreateOutputStats(getProject())) {
                                createStatisticOutputs();
                        }
                        if (timeOut != null) {
                                stopTimer();
                        }
                }
                clock.stop();
                if (SimulationUtil.isDisplayStats(getProject())) {
                        System.out.println(iteration + " total:" + clock.getFormattedTime()
                                        + " pre: " + preClock.getFormattedTime()
                                        + " solve: " + solveClock.getFormattedTime()
                                        + " post: " + postClock.getFormattedTime());
                }
        }

        /**
         * Turns this iteration's outcome into 0/1 flags and timings. Any exception sets failed to
         * 1; a SolverException also sets one specific flag by its type, for example type NaN or
         * Infinity gives failed 1 and failedNaN 1 with the other flags 0. A non-solver exception
         * sets only failed. Times are taken in seconds from the whole-run and solve clocks.
         */
        private void createStatisticOutputs() throws RepositoryException {
                Throwable ex = getException();

                double failed = ex != null ? 1. : 0.;

                double failedTimedOut = 0.;
                double failedNaN = 0.;
                double failedSolver = 0.;
                if (ex instanceof SolverException) {
                        SolverException sex = (SolverException) ex;

                        if ("Infinity".equals(sex.getType())
                                        || "NaN".equals(sex.getType())) {
                                failedNaN = 1.;
                        } else if ("Timed out".equals(sex.getType())) {
                                failedTimedOut = 1.;
                        } else if ("IntegrationTolNotMet".equals(sex.getType())) {
                                failedSolver = 1.;
                        }
                }

                // clock is still running here because run stops it after the finally block; this
                // reads the time elapsed so far.
                double totalTime = clock.getElapsedTime(Clock.TimeUnit.SECONDS);
                double odeTime = solveClock.getElapsedTime(Clock.TimeUnit.SECONDS);

                SimulationContext ctx = getContext();
                ctx.putData(STAT_FAILED, getIteration(), failed);
                ctx.putData(STAT_FAILED_NAN, getIteration(), failedNaN);
                ctx.putData(STAT_FAILED_SOLVER, getIteration(), failedSolver);
                ctx.putData(STAT_FAILED_TIMED_OUT, getIteration(), failedTimedOut);
                ctx.putData(STAT_TIME, getIteration(), totalTime);
                ctx.putData(STAT_ODE_TIME, getIteration(), odeTime);
        }

        private void setElapsedTime(long elapsedTime) {
                this.elapsedTime = elapsedTime;
        }

        public long getElapsedTime() {
                return elapsedTime;
        }

        /**
         * cancel(false) does not interrupt a timeout task that has already started.
         */
        private void stopTimer() {
                if (timeOutFuture != null) {
                        timeOutFuture.cancel(false);
                }
        }

        /**
         * Cancels any earlier timeout, creates the single-thread pool on first use and schedules a
         * new TimeOutTask timeOut seconds ahead.
         */
        private void restartTimer() {
                stopTimer();
                if (pool == null) {
                        pool = Executors.newScheduledThreadPool(1);
                }
                timeOutFuture = pool.schedule(new TimeOutTask(), timeOut,
                                TimeUnit.SECONDS);
        }

        /**
         * Locked on the project while the counter computes transport discretizations from the
         * model and namespace, then builds the state layout from them, the required states, the
         * batch set and the state reference pattern.
         */
        private void updateStateInfo() {
                synchronized (getProject()) {
                        int[] discretizations = getCounter().noDiscretizationsForTransport(
                                        (IEcolegoJavaModel) getModel(), getNameSpace());

                        ClassWriterHelper counter = getCounter();
                        stateInfo = counter.createStateInfo(this, discretizations,
                                        getRequiredStates(), batches, getPattern());
                }
        }

        private StateReferencePattern getPattern() {
                return getProject().getSimulationModel().getStateReferencePattern();
        }

        private InventoryReference[] getRequiredStates() {
                return getProject().getSimulationModel().getRequiredStates();
        }

        /**
         * When simulation outputs exist, builds the state layout and writer, configures model
         * transports and integrates either once or batch by batch. When only post-processing
         * outputs exist, it installs a DummyODEWriter over the project time series and initialises
         * the model, so calculateOutputs still has time points to evaluate at.
         */
        @Override
        public void solve() throws Exception {

                if (getPreconditions().hasSimulationOutputs()) {
                        // Clearing the stop times lets simulate rebuild them from tSpan and the
                        // discrete time points for this run.
                        discretePoints.clear();

                        updateStateInfo();
                        createWriter(stateInfo);
                        ((IEcolegoJavaModel) getModel()).setupTransports(
                                        stateInfo.noStatesForTransport,
                                        stateInfo.noDiscretizationsForTransport);
                        // In batch mode the model learns which batch owns each state and how real
                        // states map to batch states before any batch is solved.
                        if (batches != null) {
                                ((IEcolegoJavaModel) getModel()).setBatchMode(true);
                                ((IEcolegoJavaModel) getModel())
                                                .setBatchForState(stateInfo.batchForStateMapping);
                                ((IEcolegoJavaModel) getModel()).setRealStateToBatchState(
                                                stateInfo.realStateToBatchStateMapping);

                                Batch[] batchList = batches.getBatches();
                                Clock clock = new Clock();
                                for (int b = 0; b < batchList.length; b++) {
                                        clock.start();
                                        // Once stopped, remaining batches are skipped rather than
                                        // solved.
                                        if (stopFlag) {
                                                continue;
                                        }
                                        batch = batchList[b];

                                        // Each batch gets its own state mapping in the model and
                                        // writer, and a solver sized for its states, before
                                        // simulate runs.
                                        int[] required = stateInfo.requiredBatchStatePositions[b];
                                        ((IEcolegoJavaModel) getModel()).setBatchStarted(b,
                                                        stateInfo.batchStateToRealStateMapping[b]);
                                        ((IEcolegoJavaModel) getModel())
                                                        .setBatchRecording(batches.isBatchRecorded(b));
                                        writer.setMapping(stateInfo.batchStateToRealStateMapping[b],
                                                        required);
                                        setupSolver();
                                        simulate();

                                        ((IEcolegoJavaModel) getModel()).setBatchCompleted(b);
                                        // After a batch completes, the model is told which earlier
                                        // batches this batch lets it discard.
                                        for (int i : batches.getBatchesToDiscard(batch.getIndex())) {
                                                ((IEcolegoJavaModel) getModel()).setBatchDiscarded(i);
                                        }
                                        int[] mappings = stateInfo.batchStateToRealStateMapping[b];

                                        // On failure the current batch is padded with NaN from the
                                        // first unwritten point up to writer capacity, for example
                                        // 4 of 10 points written fills points 4 through 9 at tSpan
                                        // times. Each later batch that has required states then
                                        // gets NaN at every tSpan time, and the loop ends.
                                        if (getException() != null) {
                                                int noTimesAdded = writer.getNumberOfTimePoints();
                                                double[] nanData = new double[mappings.length];
                                                Arrays.fill(nanData, Double.NaN);
                                                for (int t = noTimesAdded; t < writer.getCapacity(); t++) {
                                                        writer.write(tSpan[t], nanData);
                                                }
                                                for (int b2 = b + 1; b2 < batches.size(); b2++) {
                                                        required = stateInfo.requiredBatchStatePositions[b2];
                                                        if (required.length > 0) {
                                                                mappings = stateInfo.batchStateToRealStateMapping[b2];
                                                                nanData = new double[mappings.length];
                                                                Arrays.fill(nanData, Double.NaN);
                                                                writer.setMapping(mappings, required);

                                                                for (int t = 0; t < tSpan.length; t++) {
                                                                        writer.write(tSpan[t], nanData);
                                                                }
                                                        }
                                                }
                                                break;
                                        }
                                }
                                ((IEcolegoJavaModel) getModel()).setBatchMode(false);
                        } else {
                                setupSolver();
                                simulate();
                        }
                } else if (getPreconditions().hasPostprocessingOutputs()) {
                        double[] time = SimulationUtil.setUpTimeSeries(getProject());
                        writer = new DummyODEWriter(time);
                        ((IEcolegoJavaModel) getModel()).init();
                }
        }

        /**
         * Replays every stored time point: the model is given that time and state vector, each
         * published simulation and post-processing output is evaluated into a fresh array sized by
         * the context, and each output's series is stored for this iteration. An exception is
         * recorded only when none was recorded before, and is not rethrown.
         */
        public void calculateOutputs() throws RepositoryException, Exception {
                try {
                        SimulationContext context = getContext();
                        ClassWriterNameSpace nameSpace = getNameSpace();
                        IJavaODEModel2 model = (IJavaODEModel2) getModel();
                        // Without a writer or stored time points there is nothing to evaluate.
                        if (writer == null) {
                                return;
                        }

                        double[] time = writer.getTime();
                        if (time == null || time.length == 0) {
                                return;
                        }

                        // The context is shared by iterations, so the time axis is set once under
                        // its lock by whichever iteration gets there first. Without fixed states,
                        // or outside SpecifiedOutput, the writer's own times are used; otherwise
                        // tSpan is.
                        synchronized (context) {
                                if (!context.isTimeSet()) {
                                        if (getNumberOfStates() == 0) {
                                                context.setTime(time);
                                        } else if (outputOption == ISolver.OutputOption.SpecifiedOutput) {
                                                context.setTime(tSpan);
                                        } else {
                                                context.setTime(time);
                                        }
                                }
                        }

                        boolean runBatch = batches != null;
                        // In batch mode the model is moved to the first stored time with its
                        // states cleared before the replay loop.
                        if (runBatch) {
                                model.setTime(time[0]);
                                model.setStates(null);
                        }

                        List<EntryDataObject<?>> outputs = new ArrayList<EntryDataObject<?>>(
                                        getPreconditions().getPublishedSimulationOutputs());
                        outputs.addAll(getPreconditions().getPublishedPostProcessingOutputs());

                        // Keyed by object identity, so two outputs that compare equal still keep
                        // separate series.
                        Map<EntryDataObject<?>, MultiDimensionalDoubleArray[]> outputData = new IdentityHashMap<EntryDataObject<?>, MultiDimensionalDoubleArray[]>();
                        for (EntryDataObject<?> output : outputs) {
                                outputData.put(output,
                                                new MultiDimensionalDoubleArray[time.length]);
                        }

                        for (int t = 0; t < time.length; t++) {
                                double[] state = writer.getStates(t);
                                ((IEcolegoJavaModel) getModel()).setTime(time[t]);
                                ((IEcolegoJavaModel) getModel()).setStates(state);
                                for (EntryDataObject<?> output : outputs) {
                                        String id = output.getId();
                                        // A new array per time point, because each one is kept in
                                        // the stored series.
                                        MultiDimensionalDoubleArray array = new MultiDimensionalDoubleArray(
                                                        context.getSizes(id));
                                        outputData.get(output)[t] = array;
                                        nameSpace.getResult(getModel(), id, array);
                                }
                        }

                        for (EntryDataObject<?> output : outputs) {
                                String id = output.getId();
                                MultiDimensionalDoubleArray[] data = outputData.get(output);
                                if (data != null) {
                                        context.putTimeDependentData(id, getIteration(), data);
                                }
                        }
                        outputData.clear();
                        outputData = null;
                } catch (Exception e) {
                        if (getException() == null) {
                                handleExceptionThrown(e, null);
                                e.printStackTrace();
                        }
                }
        }

        /**
         * Parameters must be in the model before pre-processing outputs are evaluated from them.
         */
        @Override
        public void preProcess() throws Exception {
                setParameters();
                storePreProcessing();
        }

        /**
         * Evaluates each pre-processing output and feeds the value back into the model as an
         * input, so later outputs and the solver see a fixed value. Published ones are stored for
         * this iteration. An exception is recorded with the batch label and the loop continues
         * with the next output.
         */
        public void storePreProcessing() throws SimulationException {
                ClassWriterNameSpace nameSpace = getNameSpace();
                int iteration = getIteration();

                for (EntryDataObject<?> input : getPreconditions()
                                .getPreProcessingOutputs()) {
                        checkAborted();

                        try {
                                int[] sizes = DomainUtil.getEnabledSizesForScenario(input);
                                MultiDimensionalDoubleArray values = new MultiDimensionalDoubleArray(
                                                sizes);
                                nameSpace.getResult(getModel(), input, values);

                                nameSpace.setInput(getModel(), input, values);

                                if (getPreconditions().isPublished(input)) {
                                        getContext().putData(input.getId(), iteration, values);
                                }
                        } catch (Exception e) {
                                handleExceptionThrown(e, getCurrentBatchMessage());
                        }
                }
        }

        /**
         * Copies this iteration's sampled values from the context into the model for each
         * parameter-processing output that is also an input, checking for an abort before each
         * one.
         */
        public ClassWriterNameSpace setParameters()
                        throws SimulationException, RepositoryException, Exception {
                ClassWriterNameSpace nameSpace = getNameSpace();

                Set<EntryDataObject<?>> inputsToAllStages = getPreconditions()
                                .getInputs();

                for (EntryDataObject<?> input : getPreconditions()
                                .getParameterProcessingOutputs()) {

                        if (inputsToAllStages.contains(input)) {
                                checkAborted();
                                // The values are read at position 0 of the data for the current
                                // iteration.
                                final MultiDimensionalDoubleArray values = getContext()
                                                .getData(input.getId(), 0, getIteration());
                                nameSpace.setInput(getModel(), input.getId(), values);
                        }
                }

                return nameSpace;
        }

        /**
         * Returns a new empty map whatever iteration is asked for.
         */
        public Map<String, Object> getInputData(int iteration)
                        throws RepositoryException {
                return new HashMap<String, Object>();
        }

        /**
         * Integrates from the model's initial conditions. A fixed-step solver covers tSpan in one
         * call. A variable-step solver is run segment by segment between sorted stop times and
         * restarted from its last state whenever it stops before a segment end. Solver errors are
         * recorded, not rethrown, and on iteration 0 the solver warnings are merged and logged.
         */
        public void simulate() throws Exception {
                if (debugMode == DebugMode.HALT_AFTER_STARTUP) {
                        throw new SimulationException(
                                        SimulationException.ErrorCode.ABORTED,
                                        EcolegoMessages.getString(
                                                        "AbstractAbortable.AbortedErrorMessage"));
                }

                checkAborted();
                // Solver statistics are collected only on the first iteration.
                if (getIteration() > 0) {
                        solver.stats(false);
                }

                IJavaODEModel2 model = (IJavaODEModel2) getModel();
                double[] ic = model.getInitialConditions();

                int nDiscreteStops = 0;
                try {
                        // Time and states must be set to the start before init, so the model
                        // initialises from the initial conditions.
                        model.setTime(startTime);
                        model.setStates(ic);
                        model.init();

                        if (solver instanceof IFixedStepSolver) {

                                solver.setTspan(tSpan);
                                solver.setY0(ic);
                                solver.solve();
                        } else {
                                IVariableStepSolver variableSolver = (IVariableStepSolver) solver;
                                // The model itself supplies the event function.
                                variableSolver.setEventFcn((IEvent) model);
                                variableSolver.setHaveEventFcn(true);
                                double lastTimePoint = startTime;
                                variableSolver.setY0(ic);
                                // The first segment stores its initial condition; segment end
                                // states are written below through writer.set instead of by the
                                // solver.
                                variableSolver.setStoreInitialCondition(true);
                                variableSolver.setStoreFinalValue(false);

                                List<Double> span = new LinkedList<Double>();

                                // Stop times are built only when the set is empty. For example,
                                // tSpan 0,10,...,100 with discrete time 25 gives stops 0, 25, 100.
                                if (discretePoints.size() == 0) {
                                        discretePoints.add(tSpan[0]);
                                        for (double d : discreteTimePoints) {
                                                discretePoints.add(d);
                                        }
                                        discretePoints.add(tSpan[tSpan.length - 1]);
                                }

                                // The set has no order, so the stops are sorted before pairing
                                // neighbours into segments.
                                double[] stops = ArrayUtil.toDoubleArray(discretePoints);
                                Arrays.sort(stops);

                                for (int s = 0; !stopFlag && s < stops.length - 1; s++) {
                                        span.clear();

                                        double start = stops[s];
                                        double end = stops[s + 1];
                                        span.add(start);
                                        // Each span holds the segment start, the output times
                                        // strictly inside it and the segment end, for example 0,
                                        // 10, 20, 25 for the first segment above.
                                        for (int d = 0; d < tSpan.length; d++) {
                                                if (tSpan[d] > start && tSpan[d] < end) {
                                                        span.add(tSpan[d]);
                                                }
                                        }
                                        span.add(end);

                                        // Repeats until the solver reaches the segment end or a
                                        // stop is requested, each time from the state it stopped
                                        // at.
                                        while (lastTimePoint < end && !stopFlag) {
                                                variableSolver.setTspan(ArrayUtil.toDoubleArray(span));
                                                variableSolver.setY0(ic);
                                                variableSolver.solve();
                                                nDiscreteStops++;
                                                lastTimePoint = variableSolver.getTime();
                                                ic = variableSolver.getY();

                                                if (ic == null) {
                                                        throw new SimulationException(
                                                                        EcolegoMessages.getString(
                                                                                        "JavaSimulator.InternalSolverErrorMessage"));
                                                }

                                                // When the solver stops early, for example at 17 in
                                                // span 0, 10, 20, 25, the points before 17 are
                                                // dropped and 17 is put first, giving 17, 20, 25.
                                                // The Double is unboxed, so the comparison is
                                                // numeric.
                                                if (lastTimePoint < end) {
                                                        Iterator<Double> i = span.iterator();
                                                        while (i.hasNext()) {
                                                                Double d = i.next();
                                                                if (d >= lastTimePoint) {
                                                                        break;
                                                                }
                                                                i.remove();
                                                        }
                                                        if (span.get(0) != lastTimePoint) {
                                                                span.add(0, lastTimePoint);
                                                        }
                                                } else {
                                                        // Reaching the segment end records that final state
                                                        // at the end time.
                                                        writer.set(lastTimePoint, ic);
                                                }
                                                // Whether restarted solves store their initial point
                                                // depends on the output-option-only setting.
                                                if (SimulationUtil.isOutputOptionOnly(settings)) {
                                                        variableSolver.setStoreInitialCondition(false);
                                                } else {
                                                        variableSolver.setStoreInitialCondition(true);
                                                }

                                                // Each stop time is remembered, so later batches of
                                                // the same run also restart there.
                                                discretePoints.add(lastTimePoint);
                                        }
                                }
                        }
                } catch (SolverException see) {
                        handleStateExceptionThrown(see);
                } catch (Exception se) {
                        handleExceptionThrown(se, getCurrentBatchMessage());
                }

                if (getIteration() == 0) {
                        List<ISolverMessage> warnings = solver.getLogEntries();
                        // More than one solve call means the integration was restarted, which is
                        // reported as an extra message.
                        if (nDiscreteStops > 1) {
                                warnings.add(new DiscreteStopsSolverMessage(nDiscreteStops));
                        }
                        if (!CollectionUtil.isEmpty(warnings)) {
                                merge(warnings);

                                log(new DefaultSimulationLogMessage(
                                                ISimulationLogMessage.EMessageType.INFORMATION,
                                                warnings.get(0).getDetails(), getIteration() + 1,
                                                getCurrentBatchMessage(), warnings));

                        }
                }
        }

        /**
         * One-based batch label for messages; empty outside batch mode.
         */
        private String getCurrentBatchMessage() {
                if (batch != null) {
                        return Labels.BATCH + " " + (batch.getIndex() + 1);
                }
                return "";
        }

        /**
         * Merge messages of the same type.
         */
        private void merge(List<ISolverMessage> warnings) {
                for (int i = 0; i < warnings.size(); i++) {
                        ISolverMessage first = warnings.get(i);
                        for (int j = i + 1; j < warnings.size();) {
                                ISolverMessage second = warnings.get(j);
                                if (first.canMergeWith(second)) {
                                        first.mergeWith(second);
                                        warnings.remove(j);
                                } else {
                                        j++;
                                }
                        }
                }
        }

        /**
         * Logs the solver error and adds a message naming the failing state when the exception
         * carries one; -1 means no state, and the plain message is used.
         */
        private synchronized void handleStateExceptionThrown(SolverException see) {
                Resources.log(EcolegoMessages.getString("JavaSimulator.ODESolvingErrorMessage"),
                                see);
                int state = see.getState();
                if (state != -1) {
                        ClassWriterHelper counter = getCounter();
                        if (batch != null) {

                                InventoryReference ref = null;
                                if (state > counter.getNumberOfStates(batch)) {
                                        int batchNo = batch.getIndex();
                                        int realState = stateInfo.batchStateToRealStateMapping[batchNo][state];
                                } else {
                                        ref = counter.getCompartment(batch, state);
                                }
                                addError(see,
                                                String.format(
                                                                EcolegoMessages.getString(
                                                                                "JavaSimulator.StateErrorMessage"),
                                                                ref, see.getMessage()),
                                                getCurrentBatchMessage());

                        } else {
                                // Outside batch mode state 0 stands for time, and state k for
                                // fixed-state position k minus 1; an unknown position falls back
                                // to the numeric state in the message.
                                if (state == 0) {
                                        addError(see, "time():" + see.getMessage(),
                                                        getCurrentBatchMessage());
                                } else {
                                        EntryDataObject<?> c = counter
                                                        .getFixedStatePosition(state - 1);
                                        if (c != null) {
                                                addError(see, c.getId() + ":" + see.getMessage(),
                                                                getCurrentBatchMessage());
                                        } else {
                                                addError(see,
                                                                String.format(
                                                                                EcolegoMessages.getString(
                                                                                                "JavaSimulator.StateErrorMessage"),
                                                                                Integer.toString(state),
                                                                                see.getMessage()),
                                                                getCurrentBatchMessage());
                                        }
                                }
                        }
                } else {
                        addError(see, see.getMessage(), getCurrentBatchMessage());
                }
        }

        /**
         * Reports the current solver's time, or 0 before any solver exists.
         */
        public double getTime() {
                if (solver != null) {
                        return solver.getTime();
                } else {
                        return 0.;
                }
        }

        /**
         * The flag goes to the current solver too, so a running integration is asked to stop as
         * well as the simulator loops.
         */
        public void setStopFlag(boolean b) {
                stopFlag = b;
                if (solver != null) {
                        solver.setStopFlag(b);
                }
        }

        public double getStartTime() {
                return startTime;
        }

        public double getEndTime() {
                return endTime;
        }

        public double[] getDiscreteTimePoints() {
                return discreteTimePoints;
        }

        public ISolver getSolver() {
                return solver;
        }

        public double[] getTSpan() {
                return tSpan;
        }

        /**
         * Decimation straight from settings; createWriter passes it to the writer.
         */
        public int getDecimation() {
                return settings.getSetting(SolverSettingInfo.DECIMATION);
        }

        /**
         * Counts fixed states only; transport discretization states are not included.
         */
        public int getNumberOfStates() {
                return getCounter().getTotalNumberOfFixedStates();
        }

        public boolean isNormControl() {
                return normControl;
        }

        public int getMaxConsecutativeMinStep() {
                return maxConsecutiveMinStep;
        }

        public boolean isBDF() {
                return bdf;
        }

        public int getMaxOrder() {
                return maxOrder;
        }

        /**
         * Any mode other than DENSE makes setUpSolverVariableStep pass the sparsity pattern and
         * grouping to the solver.
         */
        public boolean isSparse() {
                return sparsityMode != IVariableStepSolver.ESparsityMode.DENSE;
        }

        @Override
        public void setInput(InventoryReference ref, double value)
                        throws Exception {
                getNameSpace().setInput(getModel(), ref, value);
        }

        @Override
        public void setInput(EntryDataObject<?> edo, MultiDimensionalDoubleArray value)
                        throws Exception {
                getNameSpace().setInput(getModel(), edo, value);
        }

        /**
         * With t not equal to -1, and a writer present, the stored time and state at index t are
         * loaded into the model first; with -1 the output is evaluated at whatever state the model
         * currently holds.
         */
        @Override
        public double getOutput(InventoryReference ref, int t) throws Exception {
                ClassWriterNameSpace nameSpace = getNameSpace();
                IJavaODEModel2 model = (IJavaODEModel2) getModel();
                if (t != -1 && writer != null) {
                        double[] time = writer.getTime();
                        double[] state = writer.getStates(t);
                        ((IEcolegoJavaModel) getModel()).setTime(time[t]);
                        ((IEcolegoJavaModel) getModel()).setStates(state);
                }
                return nameSpace.getResult(model, ref);
        }

        /**
         * An empty array, not null, when nothing has been written.
         */
        @Override
        public double[] getTimePoints() {
                if (writer != null) {
                        return writer.getTime();
                }
                return new double[] {};
        }

        /**
         * Releases the writer and interrupts any pending timeout through shutdownNow, clearing the
         * pool so a later restartTimer would create a new one.
         */
        @Override
        public void dispose() throws Exception {
                super.dispose();
                disposeWriter();
                if (pool != null) {
                        pool.shutdownNow();
                        pool = null;
                }
        }
}
