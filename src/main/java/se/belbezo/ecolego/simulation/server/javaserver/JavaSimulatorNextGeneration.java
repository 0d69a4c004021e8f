/*
 * Runs one iteration of an ODE-based simulation over a project model and stores the results in the
 * shared simulation context. run() calls the phases in a fixed order: parameter inputs,
 * pre-processing, state integration (one solver run per batch, or one run overall), then
 * post-processing. Post-processing replays each stored time point through the model to evaluate
 * the published outputs. The writer field carries time points and states from integrate() to
 * postProcess() and getOutput(), and the batch field tells createAbsTol, createPositiveConstraint,
 * setupIntegrator and the error messages which batch is being solved. An optional timeout runs on
 * a scheduled thread and aborts through the same stop flag that abort() sets.
 */
package se.belbezo.ecolego.simulation.server.javaserver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.map.AbstractReferenceMap;
import org.apache.commons.collections4.map.ReferenceMap;
import org.la4j.matrix.sparse.SparseMatrix;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.model.EActionTrigger;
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
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.math.common.DefaultSimulationLogMessage;
import se.belbezo.math.common.IAbortable;
import se.belbezo.math.common.IMetadataConstants;
import se.belbezo.math.common.ISimulationLogMessage;
import se.belbezo.math.common.SimulationException;
import se.belbezo.math.ode.IEvent;
import se.belbezo.math.ode.IJavaODEModel2;
import se.belbezo.math.ode.SolverException;
import se.belbezo.math.ode.integrators.BDFIntegrator;
import se.belbezo.math.ode.integrators.IODEIntegrator;
import se.belbezo.math.ode.integrators.IODEIntegratorBuilder;
import se.belbezo.math.ode.integrators.RadauIntegrator;
import se.belbezo.math.ode.solvers.message.ISolverMessage;

public class JavaSimulatorNextGeneration<V extends IEcolegoJavaModel> extends AbstractSimulationProcessor<V> implements ISimulator
{
	/**
	 * Cache key that compares size arrays by content, so two outputs with equal dimensions, for
	 * example {3, 4} and another {3, 4}, find the same cached array set in postProcess.
	 */
	private class ArrayKey 
	{
		final int[] sizes;
		
		public ArrayKey(int[] sizes)
		{
			this.sizes = sizes;
		}
		
		@Override
		public boolean equals(Object obj) 
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ArrayKey other = (ArrayKey) obj;
			// Keys also need the same enclosing simulator to be equal, so keys made by different
			// simulator instances never match.
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (!Arrays.equals(sizes, other.sizes))
				return false;
			return true;
		}
		private JavaSimulatorNextGeneration getOuterType() 
		{
			return JavaSimulatorNextGeneration.this;
		}
		
		@Override
		public int hashCode() 
		{
			final int prime = 31;
			int result = 1;
			// The hash mixes the enclosing instance with the content hash of sizes, which keeps it
			// consistent with equals.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + Arrays.hashCode(sizes);
			return result;
		}
	}

	/**
	 * Runs on the pool thread once the scheduled delay from restartTimer has passed, unless
	 * stopTimer cancels it first.
	 */
	private class TimeOutTask implements Runnable
    {  @Override
        public void run()
        {   setTimedOut();
        }
    }

    /**
     * Static, so one lock is shared by every simulator instance; createAbsTol and
     * createPositiveConstraint hold it while they read per-state properties from the project.
     */
    public static final Object ACCESS_PROJECT_LOCK = new Object();

    public static final Object READ_OUTPUT_LOCK = new Object();
	
    public static final String STAT_FAILED = EcolegoMessages.getString("JavaSimulator.StatFailedLabel"); //$NON-NLS-1$

    public static final String STAT_FAILED_NAN = EcolegoMessages.getString("JavaSimulator.StatFailedNaNLabel"); //$NON-NLS-1$

    public static final String STAT_FAILED_SOLVER = EcolegoMessages.getString("JavaSimulator.StatFailedSolverLabel"); //$NON-NLS-1$

    public static final String STAT_FAILED_TIMED_OUT = EcolegoMessages.getString("JavaSimulator.StatFailedTimedOutLabel"); //$NON-NLS-1$

    public static final String STAT_ODE_TIME = EcolegoMessages.getString("JavaSimulator.StatODEtimeLabel"); //$NON-NLS-1$

    public static final String STAT_TIME = Labels.TIME;

    /**
     * Ids of the per-iteration statistics that createStatisticOutputs writes into the context.
     */
    public static final String[] STAT_IDS =
    {   STAT_FAILED, STAT_FAILED_NAN, STAT_FAILED_SOLVER, STAT_FAILED_TIMED_OUT,
            STAT_ODE_TIME, STAT_TIME
    };

    /**
     * Rebuilt by updateStateInfo each time integrate has simulation outputs; it holds the state
     * counts and the arrays that map between batch and real state positions, which many methods
     * here index directly.
     */
    private StateInfo stateInfo;
    
    /**
     * Output time points, fixed in the constructor; they are used as write times when padding with
     * NaN and as the context time in Specified output mode.
     */
    private double[] tSpan;

    /**
     * Batch being solved; it stays null when there is no batch set, and it is assigned only inside
     * the batch loop of integrate.
     */
    private Batch batch;

    /**
     * Null means the model is solved as one system; because the field is final, the choice is made
     * once at construction.
     */
    private final BatchSet batches;

    /**
     * The four clocks time the whole run and its pre, solve and post phases;
     * createStatisticOutputs reads the whole-run and solve clocks.
     */
    private Clock clock;
    private Clock preClock;
    private Clock solveClock;
    private Clock postClock;

    /**
     * Indexed by batch position and created once by updateCallbacks; both arrays are passed to the
     * model in batch mode.
     */
    private BatchCallback[] dydtCallback;

    private BatchCallback[] icCallback;

    /**
     * Built again by setupIntegrator for each batch, because size, tolerances and pattern depend
     * on the batch; setStopFlag aborts it.
     */
    private IODEIntegrator integrator;

    /**
     * Single-thread scheduler, created lazily by restartTimer and shut down in dispose.
     */
    private ScheduledExecutorService pool;

    private final SimulationSettings settings;

    /**
     * Model time set before every integrateBatch call.
     */
    private Double startTime;

    /**
     * Checked before each batch; when it is true, the remaining batches are skipped. abort sets it
     * and clearAborted clears it.
     */
    private boolean stopFlag;

    /**
     * Delay in seconds, since restartTimer schedules it with TimeUnit.SECONDS; null disables the
     * timer completely.
     */
    private Long timeOut = null;

    private ScheduledFuture<?> timeOutFuture;

    /**
     * Holds the solver output; it is kept across runs while its state count still matches, and
     * postProcess and getOutput read states back from it by time index.
     */
    private AbstractODEWriter writer;

    public JavaSimulatorNextGeneration(EcolegoProject project, SimulationLog log) throws Exception
    {   super(project, log);

        // Settings, start time and time points are read once here, so settings changed later do
        // not affect this instance's tSpan or startTime.
        settings = SimulationUtil.getSimulationSettings(project);
        startTime = SimulationUtil.getStartTime(settings);  
        // A context with more than one simulation counts as probabilistic, and the model is told
        // so before any run.
        boolean prob = isProbabilistic();
        ((IEcolegoJavaModel) getModel()).setProbabilistic(prob);

        // A fixed-timestep solver gets its own point set; every other solver type uses the time
        // span list from the settings.
        if (settings.getSolver(EServerType.INTERNAL).getSolverType() == SolverSettingPage.ESolverType.FIXED_TIMESTEP)
        {   tSpan = SimulationUtil.setUpFixedSolverTimePoints(settings);
        }
        else
        {   tSpan = CollectionUtil.toArray(SimulationUtil.setUpTSpan(settings));
        }

        batches = getProject().getSimulationModel().getBatchSet();

        // A script context is attached only when the counter reports at least one external model.
        if (getCounter().getExternalModels().size() > 0)
        {   IScriptContext scriptContext = new DefaultScriptContext(getProject(), (IEcolegoJavaModel)getModel(), log);
            ((IEcolegoJavaModel)getModel()).setScriptContext(scriptContext);
        }

        // Read as a Long, so the setting must hold a Long or be absent; absent leaves the timer
        // off.
        timeOut = (Long) settings.getSetting(SimulationSettings.SETTING_TIMEOUT);
    }

    /**
     * Each phase runs only if the one before it did not throw; any exception is recorded and not
     * rethrown, and statistics and timer cleanup still run in finally.
     */
    @Override
    public void run()
    {   clock = new Clock();
        preClock = new Clock();
        solveClock = new Clock();
        postClock = new Clock();
        clock.start();

        // Clears abort state left by an earlier run, so a stale stop flag does not skip batches in
        // this iteration.
        clearAborted();
        clearExceptions();

        // The timer is armed before the first scripts, so the timeout covers scripts,
        // pre-processing, solving and post-processing.
        try
        {   if (timeOut != null) restartTimer();
            
            SimulationUtil.runScripts(getProject(), EActionTrigger.BEFORE_PRE_PROCESSING);

            preClock.start();
            setParameters();
            preProcess();
            preClock.stop();
            
            solveClock.start();
            SimulationUtil.runScripts(getProject(), EActionTrigger.BEFORE_ODE_SOLVING);
            // integrate records solver failures itself instead of throwing them, so this call can
            // return normally even after a batch has failed.
            integrate();
            solveClock.stop();
            // Abort is checked again after solving, before the post-processing scripts run.
            checkAborted();
            
            SimulationUtil.runScripts(getProject(), EActionTrigger.BEFORE_POST_PROCESSING);

            postClock.start();
            postProcess();
            postClock.stop();
        }
        catch (Exception e)
        {    handleExceptionThrown(e, getCurrentBatchMessage());
        }
        finally
        {   if (SimulationUtil.isCreateOutputStats(getProject()))
            {   try
                {   createStatisticOutputs();
                }
                catch (Exception e)
                {   handleExceptionThrown(e, getCurrentBatchMessage());
                }
            }
            // Cancelled in finally so the timeout cannot fire after this run has ended, including
            // after a failed one.
            if (timeOut != null) stopTimer();
        }
        
        clock.stop();
        // getIteration is printed as it stands here, while log messages in integrateBatch add one
        // to it.
        if (SimulationUtil.isDisplayStats(getProject()))
        {   System.out.println(getIteration()+" total:"+clock.getFormattedTime()+" pre: "+preClock.getFormattedTime()+
                " solve: "+solveClock.getFormattedTime()+" post: "+postClock.getFormattedTime());
        }
    }

    /**
     * Takes each parameter-processing output that is also an input of every stage, reads its value
     * for this iteration from the context, and pushes it into the model.
     */
    private void setParameters() throws SimulationException, RepositoryException, Exception
    {   ClassWriterNameSpace nameSpace = getNameSpace();
        Set<EntryDataObject<?>> inputsToAllStages = getPreconditions().getInputs();
        for (EntryDataObject<?> input : getPreconditions().getParameterProcessingOutputs())
        {   if (inputsToAllStages.contains(input))
            {   checkAborted();
                // Abort is checked before each value, so a long parameter list can be stopped
                // partway.
                MultiDimensionalDoubleArray values = getContext().getData(input.getId(), 0, getIteration());
                nameSpace.setInput(getModel(), input.getId(), values);
            }
        }
    }
    
    /**
     * Evaluates each pre-processing output into a fresh array sized by its scenario-enabled sizes,
     * feeds it back into the model only when simulation or post-processing reads it, and publishes
     * it only when marked published.
     */
    private void preProcess() throws Exception
    {   ClassWriterNameSpace nameSpace = getNameSpace();
        int iteration = getIteration();

        for (EntryDataObject<?> input : getPreconditions().getPreProcessingOutputs())
        {   checkAborted();
            int[] sizes = DomainUtil.getEnabledSizesForScenario(input);
            MultiDimensionalDoubleArray values = new MultiDimensionalDoubleArray(sizes);            
            nameSpace.getResult(getModel(), input, values);
            // Both conditions can hold for one output, but setInput is still called once.
            if (getPreconditions().getSimulationInputs().contains(input) ||
                getPreconditions().getPostProcessingInputs().contains(input))
            {   nameSpace.setInput(getModel(), input, values);
            }
            if (getPreconditions().isPublished(input))
            {   getContext().putData(input.getId(), iteration, values);
            }
        }
    }
    
    
    
    /**
     * Three cases: with simulation outputs the states are solved; with only post-processing
     * outputs a writer without states is made over the project time series; with neither, nothing
     * is solved and the writer is left as it was.
     */
    private void integrate() throws Exception
    {   ((IEcolegoJavaModel)getModel()).setSolving(true);
    
        if (getPreconditions().hasSimulationOutputs())
        {   updateStateInfo();
            createWriter(stateInfo);
            ((IEcolegoJavaModel)getModel()).setupTransports(stateInfo.noStatesForTransport, stateInfo.noDiscretizationsForTransport);
            ((IEcolegoJavaModel)getModel()).init();

            // Batch mode gives the model both state mappings and the per-batch callbacks before
            // any batch starts, so setBatchStarted can use them.
            if (batches != null)
            {   ((IEcolegoJavaModel)getModel()).setBatchMode(true);
                ((IEcolegoJavaModel)getModel()).setBatchForState(stateInfo.batchForStateMapping);
                ((IEcolegoJavaModel)getModel()).setRealStateToBatchState(stateInfo.realStateToBatchStateMapping);
                ((IEcolegoJavaModel)getModel()).setBatchCallbacks(icCallback, dydtCallback);
                Batch[] batchList = batches.getBatches();
                Clock clock = new Clock();
                for (int b = 0; b < batchList.length; b++)
                {   clock.start();
                    // Batches after an abort are skipped rather than breaking the loop, so the
                    // clock is still started for each of them.
                    if (!stopFlag)
                    {	batch = batchList[b];
                        int[] required =  stateInfo.requiredBatchStatePositions[b];
                        ((IEcolegoJavaModel)getModel()).setBatchStarted(b, stateInfo.batchStateToRealStateMapping[b], batches.isBatchRecorded(b));
                        // The writer stores this batch's states at the real positions given by the
                        // mapping, limited to the required positions.
                        writer.setMapping(stateInfo.batchStateToRealStateMapping[b], required);
                        // A new integrator is built per batch because the state count, tolerances
                        // and sparsity pattern all depend on the batch.
                        setupIntegrator();
                        integrateBatch();
                        ((IEcolegoJavaModel)getModel()).setBatchCompleted(b);
                        // Batches listed for discarding after this batch's index are released in
                        // the model once this batch is completed.
                        for (int discardMe : batches.getBatchesToDiscard(batch.getIndex()))
                        {   ((IEcolegoJavaModel)getModel()).setBatchDiscarded(discardMe);   
                        }

                        int[] mappings = stateInfo.batchStateToRealStateMapping[b];
                        // integrateBatch records errors instead of throwing, so a failed batch
                        // shows up here only through getException.
                        if (getException() != null)
                        {   int noTimesAdded = writer.getNumberOfTimePoints();
                            // Fill rest of the table with NaN,
                            double[] nanData = new double[mappings.length];
                            Arrays.fill(nanData, Double.NaN);
                            // Pads the failed batch from the last point written up to capacity.
                            // For example, with 101 points and 40 written, rows 40 to 100 get NaN
                            // at tSpan times. Batch mode forces Specified output, so capacity
                            // equals tSpan.length.
                            for (int t = noTimesAdded; t < writer.getCapacity(); t++)
                            {   writer.write(tSpan[t], nanData);
                            }
                            // Add NaNs for all the remaining batches
                            for (int b2 = b + 1; b2 < batches.size(); b2++)
                            {   // Optimization for batches that do not contribute with states
                                // Later batches that write no required states are skipped; the
                                // others get a full NaN table.
                                required = stateInfo.requiredBatchStatePositions[b2];
                                if (required.length > 0)
                                {   mappings = stateInfo.batchStateToRealStateMapping[b2];
                                    writer.setMapping(mappings, required);
                                    for (int t = 0; t < tSpan.length; t++)
                                    {   writer.write(tSpan[t], nanData);
                                    }
                                }
                            }
                            // After the padding no further batch is solved in this iteration.
                            break;
                        }
                    }
                }
                ((IEcolegoJavaModel)getModel()).setBatchMode(false);
            }
            else
            {   setupIntegrator();
                integrateBatch();
            }
        }
        else if (getPreconditions().hasPostprocessingOutputs())
        {   // No solving and no state output is required
            double[] time = SimulationUtil.setUpTimeSeries(getProject());
            writer = new DummyODEWriter(time);
            ((IEcolegoJavaModel)getModel()).init();
        }
        
        ((IEcolegoJavaModel)getModel()).setSolving(false);
    }
    


    /**
     * Model time, initial states and batch setup must come before integrate. Solver errors are
     * recorded with the failing state named, other errors are recorded as they are, and neither is
     * rethrown.
     */
    private void integrateBatch() throws Exception
    {   checkAborted();

        IEcolegoJavaModel model = (IEcolegoJavaModel) getModel();
        double[] ic = model.getInitialConditions();

        // Stays null when integration throws, so nothing is logged for a failed run.
        List<ISolverMessage> warnings = null;

        try
        {   model.setTime(startTime);
            model.setStates(ic);
            model.initBatch();
            integrator.integrate(ic);
            warnings = integrator.getLogEntries();
        }
        catch (SolverException see)
        {   handleStateExceptionThrown(see);
        }
        catch (Exception se1)
        {   handleExceptionThrown(se1, getCurrentBatchMessage());
        }
        
        if (!CollectionUtil.isEmpty(warnings))
        {   // Merge mergeable messages to reduce the count
            merge(warnings);
            // The merged warnings go out as one INFORMATION message that uses the first warning's
            // details and a one-based iteration number.
            log(new DefaultSimulationLogMessage(ISimulationLogMessage.EMessageType.INFORMATION, warnings.get(0).getDetails(), 
                    getIteration()+1, getCurrentBatchMessage(), warnings));
        }

    }

    /**
     * Replays the stored solution to evaluate the published simulation and post-processing outputs
     * at every stored time point, then puts each output's time series into the context.
     */
    private void postProcess() throws RepositoryException, Exception
    {   SimulationContext context = getContext();
        ClassWriterNameSpace nameSpace = getNameSpace();
        IJavaODEModel2 model = (IJavaODEModel2) getModel();

    	if (writer != null)
    	{   double[] time = writer.getTime();
    		// With no time points there is nothing to replay, and no context data is written.
    		if (time == null || (time != null && time.length == 0)) return;

    		// Set the time variable in the context of the post processing instance
            synchronized (context)
            {   if (!context.isTimeSet())
                {   if (getNumberOfStates() == 0)
                    {   context.setTime(time);
                    }
                    else if (getOutputMode() == IODEIntegrator.EOutputMode.Specified)
                    {   context.setTime(tSpan);
                    }
                    else
                    {   context.setTime(time);
                    }
                }
            }    		
    		boolean runBatch = batches != null;

            // Set initial state
            if (runBatch)
            {   model.setTime(time[0]);
                // In batch mode the model gets null states before the replay starts.
                model.setStates(null);
            }

            // Simulation outputs come first, then post-processing outputs.
            List<EntryDataObject<?>> outputs = new ArrayList<EntryDataObject<?>>(
            		getPreconditions().getPublishedSimulationOutputs());
            outputs.addAll(getPreconditions().getPublishedPostProcessingOutputs());
    		
    		// Estimate the total size of all output data
    		long totalSize = 0;
    		for (EntryDataObject<?> output : outputs)
    		{	String id = output.getId();
    			int size = MultiDimUtil.getTotalSize(context.getSizes(id));
    			// The long cast is applied before multiplying, so large products do not overflow
    			// int. For example, 1000 time points times 50 elements times 8 bytes gives 400,000
    			// bytes.
    			totalSize += (long) time.length*size*(Double.SIZE/Byte.SIZE);
    		}
    		long availableMemory = Runtime.getRuntime().freeMemory();
    		// Below half of the free heap, the time loop is outermost: states are set once per
    		// time point and every output gets fresh arrays. Otherwise each output replays all
    		// time points, so states are set once per output and time point, in exchange for
    		// reusing arrays.
    		if (totalSize < availableMemory/2)
    		{	Map<EntryDataObject<?>, MultiDimensionalDoubleArray[]> outputData = 
    					new IdentityHashMap<EntryDataObject<?>, MultiDimensionalDoubleArray[]>();
    			
    			// Identity keys, so two equal-looking entries would still get separate series.
    			for (EntryDataObject<?> output : outputs)
    				outputData.put(output, new MultiDimensionalDoubleArray[time.length]);
    			
    			// Outer loop for time
    			for (int t = 0; t < time.length; t++)
    			{	double[] state = writer.getStates(t);
	    			((IEcolegoJavaModel)getModel()).setTime(time[t]);
	    			((IEcolegoJavaModel)getModel()).setStates(state);
	    			
	    			for (EntryDataObject<?> output : outputs)
	    			{	String id = output.getId();
	    				MultiDimensionalDoubleArray array = new MultiDimensionalDoubleArray(context.getSizes(id));
	    				outputData.get(output)[t] = array;
		                // Writes the output's value at the current model time and states into the
		                // array just stored for time t.
		                nameSpace.getResult(getModel(), id, array);
	    			}
    			}
    			for (EntryDataObject<?> output : outputs)
    			{	String id = output.getId();
    				MultiDimensionalDoubleArray[] data = outputData.get(output);
	                if (data != null)
	                {   context.putTimeDependentData(id, getIteration(), data);
	                }
    			}
                // The map is dropped before returning so its arrays are held only by the context.
                outputData.clear();
    			outputData = null;
    		}
    		else
    		{   // Use a reference map to allow the garbage collector to reuse the cache here.
                // Keys are held strongly and values softly.
                Map<ArrayKey, MultiDimensionalDoubleArray[]> arrayCache =
                       new ReferenceMap<ArrayKey, MultiDimensionalDoubleArray[]>(AbstractReferenceMap.ReferenceStrength.HARD,
                                AbstractReferenceMap.ReferenceStrength.SOFT);
	    		for (EntryDataObject<?> output : outputs)
	    		{	String id = output.getId();
	    			// reuse the objects if possible, could be a huge amount of them
	                int[] sizes = context.getSizes(id);
	                // Outputs with the same sizes share one array set, which is overwritten by
	                // each output's replay before it is handed to the context.
	                ArrayKey key = new ArrayKey(sizes);
	                MultiDimensionalDoubleArray[] outputData = arrayCache.get(key);
	                // A cache miss, or a value the collector has cleared, builds a new set of
	                // time.length arrays.
	                if (outputData == null)
	                {   outputData = new MultiDimensionalDoubleArray[time.length];                
	                    for (int t = 0; t < time.length; t++)
	                    {   outputData[t] = new MultiDimensionalDoubleArray(sizes);
	                    }
	                    arrayCache.put(key, outputData);
	                }

                    availableMemory = Runtime.getRuntime().freeMemory();

                    // Outer loop for time
                    for (int t = 0; t < time.length; t++)
                    {
                        double[] state = writer.getStates(t);
                        ((IEcolegoJavaModel)getModel()).setTime(time[t]);
                        ((IEcolegoJavaModel)getModel()).setStates(state);

                        MultiDimensionalDoubleArray array = outputData[t];
                        outputData[t] = array;
                        nameSpace.getResult(getModel(), id, array);
                    }
                    // The whole series for this output is stored for the current iteration.
                    context.putTimeDependentData(id, getIteration(), outputData);
	    		}
    		}
    	}
    }

    /**
     * Besides marking the abort, this also aborts the running integrator through setStopFlag.
     */
    @Override
    public synchronized void abort(IAbortable.EReason reason, String message)
    {   super.abort(reason, message);
        setStopFlag(true);
    }

    /**
     * Resets the stop flag too, so the next run solves every batch again.
     */
    @Override
    public synchronized void clearAborted()
    {   super.clearAborted();
        setStopFlag(false);
    }

    /**
     * Starts from the default tolerance for all n states and overrides the entries whose
     * compartment or transport defines its own absolute tolerance; the result is indexed by the
     * state position of the current batch, or by the full state position when there is no batch.
     */
    public double[] createAbsTol(int n) 
    {   double[] atol;
        synchronized (ACCESS_PROJECT_LOCK)
        {
            atol = getDefaultAbsTol(n);
            ClassWriterHelper counter = getCounter();
            // With a batch, only references in this batch are visited, and positions come from the
            // batch's own numbering.
            if (batch != null) 
            {   for (InventoryReference ref : batch.getFixedStateReferences())
                {   if (ref.getInventory() instanceof Compartment)
                    {   int index = counter.getFixedStatePosition(batch, ref); 
                        Double absTol = PropertyHelper.getAbsTol(((Compartment)ref.getInventory()), ref.getIndices());
                        if (absTol != null)
                        {   atol[index] = absTol;
                        }
                    }
                }
                // A transport reference covers a run of `no` discretization states. For example, a
                // transport at real position 20 with 5 discretizations and element offset 2 gives
                // 20 + 2*5 = 30; that is mapped to batch position p, and atol[p] to atol[p+4] are
                // set.
                for (InventoryReference ref : batch.getDynamicStateReferences()) 
                {   TransportBegin begin = (TransportBegin)ref.getInventory();
                    Double absTol = PropertyHelper.getAbsTol(begin, ref.getIndices());
                    if (absTol != null)
                    {   int t = getCounter().getTransportIdentifier(begin);
                        int no = stateInfo.noDiscretizationsForTransport[t];
                        int realPos = stateInfo.transportStatePosition[t];
                        // Find position in discretized transport data
                        int[] enabledIndices = DomainUtil.getEnabledIndexPositions(ref);
                        int[] s = DomainUtil.getEnabledSizesForScenario(begin);
                        realPos += MultiDimUtil.getOffset(enabledIndices,s)*no;
                        int batchPos = stateInfo.realStateToBatchStateMapping[realPos];
                        Arrays.fill(atol, batchPos, batchPos + no, absTol);
                    }
                }
            }
            else
            {   Set<EntryDataObject<?>> edos = counter.getFixedStateObjects(); 
                // Each compartment's elements are walked in non-scenario index order from its
                // first fixed-state position, and the index moves on even when no tolerance is
                // set.
                for (EntryDataObject<?> edo : edos)
                {   if (edo instanceof Compartment) 
                    {   Iterator<Object[]> i = DomainUtil.iterator(edo).noScenario().build();
                        int index = counter.getFixedStatePosition(edo);
                        while(i.hasNext())
                        {   Object[] indices = i.next();
                            Double absTol = PropertyHelper.getAbsTol(((Compartment)edo), indices);
                            if (absTol != null)
                            {   atol[index] = absTol;
                            }
                            index++;
                        }
                    } 
                }

                // Go through transports
                int index = counter.getTotalNumberOfFixedStates();
                List<TransportBegin> transports = counter.getTransportsBegins();
                for (int t = 0; t < transports.size(); t++) 
                {   TransportBegin begin = transports.get(t);
                    int[] sizes = DomainUtil.getEnabledSizesForScenario(begin);    
                    int size = MultiDimUtil.getTotalSize(sizes);
                    // Element tolerances are collected first, with null meaning the default is
                    // kept, so the per-discretization loop does not call the property helper
                    // again.
                    Double[] absTol = new Double[size];
                    Iterator<Object[]> i = DomainUtil.iterator(begin).noScenario().build();
                    int count = 0;
                    while(i.hasNext())
                    {   Object[] indices = i.next();
                        absTol[count++] = PropertyHelper.getAbsTol(begin, indices);
                    }
                    for (int e = 0; e < stateInfo.noDiscretizationsForTransport[t]; e++)  
                    {   for (count = 0; count < size; count++)
                        {   if (absTol[count] != null)
                            {   atol[index] = absTol[count];
                            }
                            index++;
                        }
                    }
                }
            }
        }
        return atol;
    }

    /**
     * Returns the state positions, for the current batch or for all states, whose compartment or
     * transport element is marked non-negative, or null when saturation is off or nothing is
     * marked.
     */
    public int[] createPositiveConstraint(int n) 
    {
        synchronized (ACCESS_PROJECT_LOCK)
        {
            Boolean saturation = (Boolean) settings.getSetting(SolverSettingInfo.SATURATION_ENABLED);
            // The setting is unboxed here, so it must be present.
            if (!saturation)
            {   return null;
            }
            else
            {
            	List<Integer> stateIndices = new ArrayList<Integer>();
                ClassWriterHelper counter = getCounter();
                if (batch != null) 
                {   for (InventoryReference ref : batch.getFixedStateReferences())
                    {   EntryDataObject<?> edo = (EntryDataObject<?>) ref.getInventory();
                        if (edo instanceof Compartment)
                        {   Boolean negative = PropertyHelper.getNonNegative((Compartment)ref.getInventory(), ref.getIndices());
                            int index = counter.getFixedStatePosition(batch, ref); 
                            // Only an explicit TRUE adds the index; null and FALSE are treated the
                            // same.
                            if (negative != null && negative)
                            {   stateIndices.add(index);
                            }
                        }
                    }

                    for (InventoryReference ref : batch.getDynamicStateReferences()) 
                    {   TransportBegin begin = (TransportBegin)ref.getInventory();
                        Boolean negative = PropertyHelper.getNonNegative(begin, ref.getIndices());
                        if (negative != null && negative)
                        {   int t = getCounter().getTransportIdentifier(begin);
                            int no = stateInfo.noDiscretizationsForTransport[t];
                            int realPos = stateInfo.transportStatePosition[t];
                            // Find position in discretized transport data
                            int[] enabledIndices = DomainUtil.getEnabledIndexPositions(ref);
                            int[] s = DomainUtil.getEnabledSizesForScenario(begin);
                            realPos += MultiDimUtil.getOffset(enabledIndices,s)*no;
                            int batchPos = stateInfo.realStateToBatchStateMapping[realPos];
                            // Every discretization state of a marked transport element is added,
                            // from batchPos to batchPos + no - 1.
                            for (int i = batchPos; i < batchPos + no; i++) stateIndices.add(i);
                        }
                    }
                }
                else
                {   Set<EntryDataObject<?>> edos = counter.getFixedStateObjects(); 
                    for (EntryDataObject<?> edo : edos)
                    {   if (edo instanceof Compartment) 
                        {   Iterator<Object[]> i = DomainUtil.iterator(edo).noScenario().build();
                            int index = counter.getFixedStatePosition(edo);
                            while(i.hasNext())
                            {   Object[] indices = i.next();
                                Boolean negative = PropertyHelper.getNonNegative((Compartment)edo, indices);
                                if (negative != null && negative)
                                {   stateIndices.add(index);
                                }
                                index++;
                            }
                        } 
                    }

                    // Go through transports
                    int index = counter.getTotalNumberOfFixedStates();
                    List<TransportBegin> transports = counter.getTransportsBegins();
                    for (int t = 0; t < transports.size(); t++) 
                    {   TransportBegin begin = transports.get(t);
                        int[] sizes = DomainUtil.getEnabledSizesForScenario(begin);    
                        int size = MultiDimUtil.getTotalSize(sizes);
                        Boolean[] nonNeg = new Boolean[size];
                        Iterator<Object[]> i = DomainUtil.iterator(begin).noScenario().build();
                        int count = 0;
                        // any records whether at least one element of this transport is
                        // non-negative; the discretization loop runs only then.
                        boolean any = false;
                        while(i.hasNext())
                        {   Object[] indices = i.next();
                            nonNeg[count] = PropertyHelper.getNonNegative(begin, indices);
                            if (nonNeg[count] != null && nonNeg[count]) any = true;
                            count++;
                        }
                        if (any)
                        {   for (int e = 0; e < stateInfo.noDiscretizationsForTransport[t]; e++)  
                            {   for (count = 0; count < size; count++)
                                {   if (nonNeg[count] != null && nonNeg[count]) 
                                    {   stateIndices.add(index);
                                    }
                                    index++;
                                }
                            }
                        }
                    }
                }
                // An empty list becomes null instead of an empty array.
                if (stateIndices.size() > 0)
                	return CollectionUtil.toIntArray(stateIndices);
                
                return null;
            }
        }
    }

    /**
     * Writes six per-iteration statistics to the context. failed is 1 for any recorded exception;
     * the NaN, solver and timed-out flags are 1 only for a SolverException whose type string
     * matches.
     */
    private void createStatisticOutputs() throws RepositoryException
    {   Throwable ex = getException();

        double failed = ex != null ? 1 : 0;
        double failedTimedOut = 0;
        double failedNaN = 0;
        double failedSolver = 0;

        if (ex instanceof SolverException)
        {   SolverException sex = (SolverException)ex;
            // "Infinity" and "NaN" both count as a NaN failure; other types set only the general
            // failed flag.
            if ("Infinity".equals(sex.getType()) || "NaN".equals(sex.getType())) //$NON-NLS-1$ //$NON-NLS-2$
            {   failedNaN = 1;
            }
            else if ("Timed out".equals(sex.getType())) //$NON-NLS-1$
            {   failedTimedOut = 1;
            }
            else if ("IntegrationTolNotMet".equals(sex.getType())) //$NON-NLS-1$
            {   failedSolver = 1;
            }
        }

        // Both times are in seconds; the whole-run clock is read here before run() stops it.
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

    /**
     * Keeps the existing writer when its state count equals the new total and replaces it
     * otherwise, so capacity and decimation settings take effect only when a new writer is made.
     */
    private void createWriter(StateInfo info) throws FileNotFoundException, IOException
    {   int n = info.totalNumberOfStates;
    

        if (writer != null)
        {   int noStates = writer.getNumberOfStates();
            if (noStates != n) disposeWriter();
        }

        
        if (writer == null)
        {   int maxNumberPoints;
            // In Specified mode one row per tSpan point is enough; otherwise capacity is the
            // data-point limit setting.
            if (getOutputMode() == IODEIntegrator.EOutputMode.Specified)
            {   maxNumberPoints = tSpan.length;
            }
            else
            {   maxNumberPoints = (Integer) settings.getSetting(SolverSettingInfo.LIMIT_DATAPOINTS);   
            }
            int decimation = (Integer) settings.getSetting(SolverSettingInfo.DECIMATION);
            // The disk writer keeps its data under the workspace home; otherwise states stay in
            // memory. Both store only the required state positions.
            if (SimulationUtil.isMinimizeMemoryConsumption())
            {   File home = Workspace.getWorkspace().getWorkspacePersistence().getWorkspaceHome();
                writer = new ODEDiskWriter(home, maxNumberPoints, decimation, n, info.requiredStatePositions);
            }
            else
            {   writer = new ODEMemoryWriter(maxNumberPoints, decimation, n, info.requiredStatePositions);
            }
        }
    }

    /**
     * Builds a BDF integrator for the current batch's state count, or the total count without a
     * batch, using the solver settings, the tolerances and constraints from the methods above, and
     * the state Jacobian pattern and grouping.
     */
    private void setupIntegrator()
    {   int n;
        if (batch != null) 
        {   n = stateInfo.getNumberOfStatesForBatch(batch);
        }
        else
        {   n = stateInfo.totalNumberOfStates;
        }

        settings.getSolver(EServerType.INTERNAL);
        IODEIntegrator.EOutputMode outputMode = getOutputMode();
        // Output times come from the settings span, not from tSpan, so fixed-step points are not
        // passed here.
        double[] outputTimes = CollectionUtil.toArray(SimulationUtil.setUpTSpan(settings));

        double[] atol = createAbsTol(n);

        int[] positiveStates = createPositiveConstraint(n);

        // These settings are unboxed or cast straight from getSetting, so each must be present
        // with the expected type.
        boolean autoUpdateAbsTol = (Boolean) settings.getSetting(SolverSettingInfo.UPDATE_ABS_ERROR_TOLERANCE);
        Double relTol = (Double) settings.getSetting(SolverSettingInfo.REL_ERROR_TOLERANCE);
        Double initialStepSize = (Double) settings.getSetting(SolverSettingInfo.INIT_STEP_SIZE);
        Double maxStepSize =  (Double) settings.getSetting(SolverSettingInfo.MAX_STEP_SIZE);
        Double minStepSize =  (Double) settings.getSetting(SolverSettingInfo.MIN_STEP_SIZE);
        Integer maxConsecutiveMinStep =  (Integer) settings.getSetting(SolverSettingInfo.MAX_CONSECUTIVE_MIN_STEP);
        
        boolean statistics = SimulationUtil.isDisplayStats(getProject());
        IJavaODEModel2 model = (IJavaODEModel2) getModel();
        Object o = null;
        if (stateInfo.totalNumberOfStates != 0)
        {	SparseMatrix pattern = stateInfo.getStatePattern(batch);
        	int[] grouping = stateInfo.getGrouping(batch);
        	// The Radau integrator is currently disabled
            boolean radau = false;
        	if (radau)
	        {	o = RadauIntegrator.create(model, n);
	            ((RadauIntegrator.RadauIntegratorBuilder) o).writer(writer)
		            .outputTimes(outputTimes)
		            .outputMode(outputMode)
		            .absTol(atol)
		            .relTol(relTol)
		            .initialStepSize(initialStepSize)
		            .maxStepSize(maxStepSize)
		            .setPositiveStates(positiveStates)
		            .jacobian(pattern, grouping)
		            .statistics(statistics);
	            
	            if (getCounter().hasEvents())
	            {   ((RadauIntegrator.RadauIntegratorBuilder) o).eventHandler((IEvent) getModel());
	            }
	        }
	        else
	        {	o = BDFIntegrator.create(model, n);
	            ((BDFIntegrator.BDFIntegratorBuilder) o).writer(writer)
		            .outputTimes(outputTimes)
		            .outputMode(outputMode)
		            .absTol(atol)
		            .relTol(relTol)
		            .autoUpdateAbsTol(autoUpdateAbsTol)
		            .initialStepSize(initialStepSize)
		            .maxStepSize(maxStepSize)
		            .minStepSize(minStepSize)
		            .setMaxConsecutiveMinStep(maxConsecutiveMinStep)		            
		            .setPositiveStates(positiveStates)
		            .jacobian(pattern, grouping)
		            .statistics(statistics);

	            // The model is passed as event handler only when the counter reports events, so
	            // the model must implement IEvent in that case.
	            if (getCounter().hasEvents())
	            {   ((BDFIntegrator.BDFIntegratorBuilder) o).eventHandler((IEvent) getModel());
	            }
	        }
        }
        integrator = ((IODEIntegratorBuilder)o).build();
    }

    /**
     * Callbacks are created only once per simulator, one ic and one dydt callback per batch. A
     * creation failure is printed and rethrown, and creation is tried again on the next update.
     */
    private void updateCallbacks()
    {   if (batches != null && icCallback == null)
        {   icCallback = new BatchCallback[batches.size()];
            dydtCallback = new BatchCallback[batches.size()];
            BatchCallbackFactory factory = new BatchCallbackFactory(getProject(), getNameSpace(), 
                    ((IEcolegoJavaModel)getModel()).getClass().getClassLoader());
            try
            {   for (int i = 0; i < batches.size(); i++)
                {   Batch batch = batches.get(i);
                    // Each batch gets one callback with suffix "_ic" and one with "_Diff";
                    // position i in both arrays matches the batch's position in the set.
                    icCallback[i] = factory.create(batch, "_ic");
                    dydtCallback[i] = factory.create(batch, "_Diff");
                }
            }
            catch (Exception e)
            {   e.printStackTrace();
                icCallback = null;
                dydtCallback = null;
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Builds the state info while locking on the project object, then makes sure the callbacks
     * exist; integrate needs both before creating the writer.
     */
    private void updateStateInfo()
    {   synchronized (getProject())
        {   stateInfo = getCounter().createStateInfo(this, getRequiredStates(), batches, getPattern(), 
                    (IEcolegoJavaModel) getModel(), getNameSpace());
        }
        updateCallbacks();
    }

    /**
     * Shuts the pool down at once, which also drops a pending timeout.
     */
    @Override
    public void dispose()
    {   super.dispose();
        disposeWriter();
        if (pool != null)
        {   pool.shutdownNow();
            pool = null;
        }
    }
    
    /**
     * Closes the writer before disposing it; a dispose failure is recorded as an error instead of
     * thrown, and the field is cleared either way so createWriter will build a new one.
     */
    private void disposeWriter()
    {   if (writer != null)
        {   writer.close();
            try
            {   writer.dispose();
            }
            catch (Exception e)
            {   addError(e, "Error disposing writer", (String)null);
            }
            writer = null;
        }
    }

    public Batch getCurrentBatch()
    {   return batch;
    }

    /**
     * One-based label: batch index 0 gives the batch label followed by " 1". It is empty when
     * there is no batch.
     */
    private String getCurrentBatchMessage()
    {   if (batch != null)
        {   return Labels.BATCH + " " + (batch.getIndex()+1);     
        }
        
        return "";
    }

    /**
     * One-based like the message; -1 when no batch is set.
     */
    @Override
    public int getCurrentBatchNumber()
    {   if (batch != null) return batch.getIndex()+1;
        return -1;
    }
    
    private double[] getDefaultAbsTol(int n) 
    {   double absTolDefault = (Double) settings.getSetting(SolverSettingInfo.ABS_ERROR_TOLERANCE);
        // The boxed setting is compared with the auto marker, and 1e-6 is used in that case.
        if (IMetadataConstants.D_AUTO.equals(absTolDefault))
            absTolDefault = 1e-6;
        double[] atol = new double[n];
        Arrays.fill(atol, absTolDefault);
        return atol;
    }
    
    public Map<String, Object> getInputData(int iteration) throws RepositoryException
    {   Map<String, Object> inputs = new HashMap<String, Object>();
        return inputs;
    }
    
    /**
     * Counts fixed states only, not transport states; postProcess uses zero to choose the writer's
     * time as the context time.
     */
    private int getNumberOfStates()
    {   return getCounter().getTotalNumberOfFixedStates();
    }
    
	/**
	 * Evaluates one reference. When t is not -1 and a writer exists, the model is first moved to
	 * stored time point t; otherwise the model's current time and states are used. Either way the
	 * model keeps the state set here.
	 */
	@Override
	public double getOutput(InventoryReference ref, int t) throws Exception 
    {   ClassWriterNameSpace nameSpace = getNameSpace();
        IJavaODEModel2 model = (IJavaODEModel2)getModel();
        if (t != -1 && writer != null)
        {   double[] time = writer.getTime();
            double[] state = writer.getStates(t);
            ((IEcolegoJavaModel)getModel()).setTime(time[t]);
            ((IEcolegoJavaModel)getModel()).setStates(state);            
        }
        return nameSpace.getResult(model, ref);
    }
	
	/**
	 * Probabilistic runs and batch mode always use Specified, so every iteration and batch writes
	 * exactly the tSpan points; otherwise the output option picks Accepted, All or Specified.
	 */
	private IODEIntegrator.EOutputMode getOutputMode()
    {   if (isProbabilistic() || (Boolean) settings.getSetting(SimulationSettings.SETTING_BATCH_MODE))
        {   return IODEIntegrator.EOutputMode.Specified;
        }
        else if (settings.isOutputOptionAddNone())
        {   return IODEIntegrator.EOutputMode.Accepted;
        }
        else if (settings.isOutputOptionAddBoth())
        {   return IODEIntegrator.EOutputMode.All;
        }
        else
        {   return IODEIntegrator.EOutputMode.Specified;
        }
    }
	
	private StateReferencePattern[] getPattern()
    {   return getProject().getSimulationModel().getStateReferencePattern();
    }

    private InventoryReference[] getRequiredStates()
    {   return getProject().getSimulationModel().getRequiredStates();
    }
    
    /**
     * Reports the current integrator's time, or 0.0 before any integrator has been built.
     */
    @Override
    public double getTime()
    {   if (integrator != null)
        {   return integrator.getTime();
        }
        return 0.0;
    }

    /**
     * Returns the writer's times, or an empty array when no writer exists.
     */
    @Override
    public double[] getTimePoints() 
    {   if (writer != null) 
        {  return writer.getTime();
        }
        return new double[0];
    }

    @Override
    public int getTotalBatchNumber()
    {   return batches != null ? batches.size() : 0;
    }

    /**
     * Logs the solver error and records it, naming the state where it can. It is synchronized so
     * the timer thread and the solving thread do not record errors at the same time.
     */
    private synchronized void handleStateExceptionThrown(SolverException see)
    {   Resources.log(EcolegoMessages.getString("JavaSimulator.ODESolvingErrorMessage"), see); //$NON-NLS-1$
        int state = see.getState();
        // -1 means no state is associated with the exception
        if (state != -1) 
        {   ClassWriterHelper counter = getCounter();
            if (batch != null)
            {   InventoryReference ref = null;
                // States within the batch's count resolve to a compartment reference for the
                // message.
                if (state > counter.getNumberOfStates(batch))
                {   int batchNo = batch.getIndex();
                    int i = stateInfo.batchStateToRealStateMapping[batchNo][state];
                }
                else
                {   ref = counter.getCompartment(batch, state);
                }
                addError(see, String.format(EcolegoMessages.getString("JavaSimulator.StateErrorMessage"), //$NON-NLS-1$
                    ref, see.getMessage()), getCurrentBatchMessage());
            }
            else
            {   // State 0 is the time
                if (state == 0)
                {   addError(see, "time()"+":"+see.getMessage(), getCurrentBatchMessage());
                }
                else
                {   EntryDataObject<?> c = counter.getFixedStatePosition(state-1);
	                if (c != null)
	                {   addError(see, c.getId() + ":" +see.getMessage(), getCurrentBatchMessage()); //$NON-NLS-1$
	                }
	                else
	                {   addError(see, String.format(EcolegoMessages.getString("JavaSimulator.StateErrorMessage"), //$NON-NLS-1$
	                                    Integer.toString(state), see.getMessage()), getCurrentBatchMessage());
	                }
                }
            }
        }        
        else
        {   addError(see, see.getMessage(), getCurrentBatchMessage());
        }
    }

    /**
     * More than one simulation in the context counts as probabilistic.
     */
    private boolean isProbabilistic()
    {   return getContext().getNumberOfSimulations() > 1;
    }

    /**
     * Each message absorbs every later message it can merge with, and those are removed in place.
     * For example, [A, B, A2] with A2 mergeable into A becomes [A, B].
     */
    private void merge(List<ISolverMessage> warnings)
    {   for (int i = 0; i < warnings.size(); i++)
        {   ISolverMessage first = warnings.get(i);
            for (int j = i+1; j < warnings.size();)
            {   ISolverMessage second = warnings.get(j);
                if (first.canMergeWith(second))
                {   first.mergeWith(second);
                    // j is not advanced after a removal because the next message has shifted into
                    // position j.
                    warnings.remove(j);
                }
                else
                {   j++;
                }
            }
        }
    }

    @Override
    public void notifySimulationEnded()
    {    ((IEcolegoJavaModel)getModel()).simulationEnded();
    }

    /**
     * The start and end times are set as model inputs before simulationStarted; any failure is
     * recorded as an error and not thrown.
     */
    @Override
    public void notifySimulationStarted()
    {   try
        {   ((IEcolegoJavaModel)getModel()).setInput("start_time", SimulationUtil.getStartTime(settings)); //$NON-NLS-1$
            ((IEcolegoJavaModel)getModel()).setInput("end_time",  SimulationUtil.getEndTime(settings)); //$NON-NLS-1$
            ((IEcolegoJavaModel)getModel()).simulationStarted();
        }
        catch (Exception e)
        {   addError(e, "Error setting input start time and end time", (String)null); //$NON-NLS-1$
        }
    }

    /**
     * Cancels any earlier timeout first, so only one is pending. For example, a timeOut of 60
     * calls setTimedOut after 60 seconds unless it is cancelled.
     */
    private void restartTimer()
    {   stopTimer();
        if (pool == null) pool = Executors.newScheduledThreadPool(1);
        timeOutFuture = pool.schedule(
                new TimeOutTask(), 
                timeOut,
                TimeUnit.SECONDS);
    }

    @Override
    public void setInput(EntryDataObject<?> edo, MultiDimensionalDoubleArray value) throws Exception
    {   getNameSpace().setInput(getModel(), edo, value);
    }

    @Override
    public void setInput(InventoryReference ref, double value) throws Exception
    {   getNameSpace().setInput(getModel(), ref, value);
    }

    /**
     * Besides blocking later batches, this aborts the integrator that is currently running, so the
     * batch in progress stops too.
     */
    public void setStopFlag(boolean b)
    {   stopFlag = b;
        if (integrator != null)
        {   integrator.abort();
        }
    }

    /**
     * Runs on the timer thread. It records a solver error of type "Timed out", which is the string
     * createStatisticOutputs checks for, then aborts with a message naming the iteration and
     * batch.
     */
    protected synchronized void setTimedOut()
    {   handleStateExceptionThrown(new SolverException(EcolegoMessages.getString("JavaSimulator.TimedOutErrorMessage"), "Timed out"));
        abort(IAbortable.EReason.TIME_OUT, 
                String.format(EcolegoMessages.getString("JavaSimulator.TimedOutForIterationErrorMessage"),
                    getIteration(), getCurrentBatchMessage()));
    }

    /**
     * cancel(false) does not interrupt a timeout task that has already started.
     */
    private void stopTimer()
    {   if (timeOutFuture != null)
        {   timeOutFuture.cancel(false);
        }
    }
}
