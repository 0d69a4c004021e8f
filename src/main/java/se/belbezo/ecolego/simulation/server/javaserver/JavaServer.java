/*
 * Runs simulations of a project through generated Java code. performBuild generates model source
 * and compiles it, and performSimulate runs the compiled model once per iteration, either one
 * after another on a single JavaSimulator or spread over a fixed thread pool that borrows
 * simulators from a shared SimulatorPool. Each long step is registered with setCurrentTask while
 * it runs and cleared in a finally block. Progress goes to the client through
 * fireSimulationProgressed: from a polling thread for a single run, after each iteration for
 * sequential runs, or from a synchronized Reporter for parallel runs. Parameter optimization
 * overrides some simulation settings, rebuilds, drives a simplex optimizer and then restores the
 * settings.
 */
package se.belbezo.ecolego.simulation.server.javaserver;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.ecolego.main.ApplicationInfo;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.ESimulationStage;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.simulation.client.IClientProxy;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.ecolego.simulation.server.AbortException;
import se.belbezo.ecolego.simulation.server.AbstractServer;
import se.belbezo.ecolego.simulation.server.SimulationLog;
import se.belbezo.ecolego.simulation.server.javaserver.writers.ClassWriterHelper;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.simulation.ESimState;
import se.belbezo.math.common.DefaultSimulationLogMessage;
import se.belbezo.math.common.IAbortable;
import se.belbezo.math.common.ISimulationLogMessage;
import se.belbezo.math.common.JavaModelCompiler;
import se.belbezo.math.common.SimulationException;
import se.belbezo.math.ode.SolverException;

public class JavaServer extends AbstractServer {

	/**
	 * Kept so the task that owns the pool and executor stays reachable while it is also the
	 * current task.
	 */
	private RunOnMultipleProcessorsTask runOnMultipleProcessorsTask;

	private final boolean buildModels = true;
	private int lineCount;

	public JavaServer(IClientProxy client) {
		super(client);
	}

	/**
	 * Generates the model source into the project's simulation model home, then compiles that
	 * directory against the project's compilation directories; the generator is the current task
	 * while this runs.
	 */
	@Override
	public void performBuild() throws Exception {
		EcolegoProject project = getProject();
		CodeGenerator generator = new CompactCodeGenerator();
		try {
			setCurrentTask(generator);
			generator.generateCode(project);
			if (ApplicationInfo.isDebug()) {
				log.log(new DefaultSimulationLogMessage(
						ISimulationLogMessage.EMessageType.INFORMATION,
						String.format(EcolegoMessages
								.getString("JavaServer.LinesGeneratedMessage"),
								generator.getLineCount())));
			}
			// Drops the generator reference before compiling, so its generated state can be
			// collected during compilation.
			generator = null;

			File modelHome = project.getSimulationModelHome();
			if (ApplicationInfo.isDebug()) {
				JavaModelCompiler.getInstance().setDebug(true);
			}
			JavaModelCompiler.getInstance().compileDir(modelHome,
					SimulationUtil.getCompilationDirs(project));
		} finally {
			setCurrentTask(null);
		}
	}

	/**
	 * Registers the output infos first, so the simulation context knows every output before any
	 * iteration runs. Statistics outputs are added only when the project asks for them.
	 */
	@Override
	public void performSimulate() throws Exception {
		addPreProcessingOutputInfo();
		addSimulationOutputInfo();
		addPostProcessingOutputInfo();
		
		if (SimulationUtil.isCreateOutputStats(getProject())) {
			addStatisticsOutputInfo();
		}
		int numberOfIterations = getNumberOfIterations();
		SimulationContext context = getSimulationContext();
		context.setNumberOfSimulations(numberOfIterations);
		// This inherited counter is also advanced by Reporter in parallel runs, so it must start
		// at 1 here.
		iteration = 1;
		// Parallel execution needs both more than one iteration and a processor preference above
		// 1; otherwise all iterations run in order on one simulator.
		if (numberOfIterations > 1 &&
				Resources.getIntPreference("simulation.no-processors") > 1) {
			runOnMultipleProcessors();
		} else {
			JavaSimulator simulator = new JavaSimulator<IEcolegoJavaModel>(getProject(), log);
			SimulationProgressThread thread = null;
			// With a single iteration, per-iteration progress would jump straight to 100, so a
			// polling thread reports progress within the run instead.
			if (numberOfIterations == 1) {
				thread = new SimulationProgressThread(simulator);
				thread.start();
			}
			boolean haltAtError = SimulationUtil.isHaltAtError(getProject());
			try {
				setCurrentTask(simulator);
				simulator.notifySimulationStarted();
				// The loop counter is 1-based, but the simulator receives a 0-based index, so
				// iteration 1 runs index 0.
				for (iteration = 1; iteration <= numberOfIterations; iteration++) {
					Exception ex = null;
					try {
						simulator.run(iteration - 1);
						// A run can fail without throwing, so the simulator's stored exception is
						// checked as well.
						ex = (Exception) simulator.getException();
					} catch (Exception e) {
						ex = e;
					}
					if (ex != null) {
						// shouldHalt is true for a user abort and for any exception that is
						// neither a SimulationException nor a SolverException; with halt-at-error
						// on, every failure stops the loop.
						boolean userStopped = shouldHalt(ex);
						if (userStopped || haltAtError) {
							if (userStopped) {
								// the result keeps the iterations that ran
								context.setNumberOfSimulations(iteration - 1);
							}
							throw ex;
						}
					}
					// Per-iteration percentages start with the second run, for example 4
					// iterations report 50, 75 and 100.
					if (iteration > 1) {
						fireSimulationProgressed(iteration * 100
									/ numberOfIterations,
									iteration, null);
					}
				}

			} finally {
				// Runs on success and on the rethrow path alike, so the simulator is always ended
				// and disposed and the progress thread is told to stop.
				simulator.notifySimulationEnded();
				simulator.dispose();
				simulator = null;
				setCurrentTask(null);
				if (thread != null) {
					thread.finish();
				}
			}
		}
	}
	
	/**
	 * Registers six statistics outputs, each with a new GUID; they are probabilistic only when
	 * more than one iteration runs.
	 */
	private void addStatisticsOutputInfo() {
		List<OutputInfo> infos = new ArrayList<OutputInfo>();
		infos.add(new OutputInfo(GUID.create(),JavaSimulator.STAT_FAILED, ESimulationStage.SIMULATION, false));
		infos.add(new OutputInfo(GUID.create(), JavaSimulator.STAT_FAILED_NAN, ESimulationStage.SIMULATION, false));
		infos.add(new OutputInfo(GUID.create(), JavaSimulator.STAT_FAILED_SOLVER, ESimulationStage.SIMULATION, false));
		infos.add(new OutputInfo(GUID.create(), JavaSimulator.STAT_FAILED_TIMED_OUT, ESimulationStage.SIMULATION, false));
		infos.add(new OutputInfo(GUID.create(), JavaSimulator.STAT_ODE_TIME, ESimulationStage.SIMULATION, false));
		infos.add(new OutputInfo(GUID.create(), JavaSimulator.STAT_TIME, ESimulationStage.SIMULATION, false));
		if (getNumberOfIterations() > 1) {
			for (OutputInfo info : infos) {
				info.setProbabilistic(true);
			}
		}
		for (OutputInfo info : infos) {
			getSimulationContext().putInfo(info);			
		}
			
	}

	/**
	 * Null never halts. A SimulationException or SolverException halts only when it is also an
	 * AbortException whose reason is USER_INITIATED. Any other exception halts.
	 */
	protected static boolean shouldHalt(Throwable ex) {
		if (ex == null) {
			return false;
		}
		if (ex instanceof SimulationException || ex instanceof SolverException) {

			return (ex != null) &&
					(ex instanceof AbortException) &&
					(((AbortException) ex).getReason() == IAbortable.EReason.USER_INITIATED);
		}
		return true;
	}

	/**
	 * Blocks until every iteration has finished or been skipped.
	 */
	public void runOnMultipleProcessors() throws Exception {
		runOnMultipleProcessorsTask = new RunOnMultipleProcessorsTask();
		setCurrentTask(runOnMultipleProcessorsTask);
		runOnMultipleProcessorsTask.run();
	}

	/**
	 * Runs the iterations on a fixed thread pool. Each iteration counts down a latch exactly once,
	 * whether it runs, is skipped after an abort, or is never submitted.
	 */
	private class RunOnMultipleProcessorsTask implements IAbortable {

		private boolean aborted;
		private CountDownLatch doneSignal;
		private SimulatorPool pool;
		private Reporter reporter;
		private ExecutorService executor;

		/**
		 * Throws the first recorded exception only when halt-at-error is set; otherwise failed
		 * iterations are collected and dropped.
		 */
		@SuppressWarnings("unchecked")
		public void run() throws Exception {
			int noIterations = getNumberOfIterations();
			boolean haltOnError = SimulationUtil.isHaltAtError(getProject());
			int noProcessors = Resources.getIntPreference("simulation.no-processors");
			// An abort that arrives before any set-up leaves nothing to clean up.
			if (aborted) {
				return;
			}
			doneSignal = new CountDownLatch(noIterations);

			pool = new SimulatorPool(getProject(), log);
			// Preloads one simulator per processor, so each worker thread normally finds an idle
			// one.
			pool.initialize(noProcessors);

			reporter = new Reporter(noIterations);
			executor = Executors.newFixedThreadPool(noProcessors);
			final List<Exception> exceptions =
					Collections.synchronizedList(new ArrayList());
			int submitted = 0;
			try {
				// Submission stops once abort is seen, and abort's executor shutdown makes any
				// further execute throw.
				for (; submitted < noIterations && !aborted; ++submitted) {
					executor.execute(new SimulationRunnable(doneSignal, reporter, submitted,
							pool, haltOnError, exceptions));
				}
			} catch (RejectedExecutionException e) {
				// The executor was shut down by abort; remaining iterations are not run.
			}
			// Counts down for iterations that were never submitted, so await returns with a latch
			// sized for all iterations.
			for (int i = submitted; i < noIterations; ++i) {
				doneSignal.countDown();
			}
			try {
				doneSignal.await();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			} finally {
				// The pool is disposed and the executor shut down even when waiting is
				// interrupted.
				pool.dispose();
				executor.shutdown();
				if (haltOnError && exceptions.size() > 0) {
					throw exceptions.get(0);
				}
			}
		}

		/**
		 * Aborts every simulator the pool ever created, including those in use, and shuts down the
		 * executor so no further iterations are accepted.
		 */
		@Override
		public void abort() {
			aborted = true;
			if (pool != null) {
				pool.abort();
			}
			if (executor != null) {
				executor.shutdown();
			}
		}

		@Override
		public boolean isAborted() {
			return aborted;
		}
	}

	/**
	 * Runs one 0-based iteration with a simulator borrowed from the pool and counts down the
	 * shared latch once, even when the pool is already aborted.
	 */
	private static class SimulationRunnable implements Runnable {
		int iteration;
		SimulatorPool pool;
		CountDownLatch doneSignal;
		private final Reporter reporter;
		private final boolean haltOnError;
		private final List<Exception> exceptions;

		public SimulationRunnable(CountDownLatch doneSignal, Reporter reporter,
				int iteration, SimulatorPool pool, boolean haltOnError,
				List<Exception> exceptions) {
			this.doneSignal = doneSignal;
			this.iteration = iteration;
			this.pool = pool;
			this.reporter = reporter;
			this.haltOnError = haltOnError;
			this.exceptions = exceptions;
		}

		@Override
		public void run() {
			// Skipped iterations are not reported as finished; only the latch is counted down.
			if (!pool.isAborted()) {
				Exception ex = null;
				JavaSimulator<?> simulator = null;
				try {
					simulator = pool.get();
					if (simulator != null) {
						simulator.run(iteration);
						ex = (Exception) simulator.getException();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ex = e;
				}
				// Progress is reported for failed runs too, so the percentage counts finished
				// iterations rather than successful ones.
				reporter.reportFinished();
				if (ex != null) {
					exceptions.add(ex);
					// With halt-at-error on, any failure aborts the whole pool; otherwise only
					// failures that shouldHalt flags do.
					if (haltOnError || shouldHalt(ex)) {
						pool.abort();
					}
				}
				// A null simulator, returned by get after an abort, is ignored by release.
				pool.release(simulator);
			}
			doneSignal.countDown();
		}
	}

	/**
	 * pool holds idle simulators and all holds every simulator ever created, so abort and dispose
	 * reach those that are lent out. Every simulator is notified as started when it is created.
	 */
	private static class SimulatorPool {

		List<JavaSimulator<?>> pool;
		List<JavaSimulator<?>> all;
		private boolean aborted;
		private final EcolegoProject project;
		private final SimulationLog log;

		public SimulatorPool(EcolegoProject project, SimulationLog log) {
			this.project = project;
			this.log = log;
			pool = new ArrayList<JavaSimulator<?>>();
			all = new ArrayList<JavaSimulator<?>>();
		}

		public void initialize(int size) throws Exception {
			for (int i = 0; i < size; ++i) {
				pool.add(createSimulator());
			}
		}

		public boolean isAborted() {
			return aborted;
		}

		public synchronized void abort() {
			aborted = true;
			for (JavaSimulator<?> simulator : all) {
				simulator.abort();
			}
		}

		/**
		 * Ends and disposes every simulator; a failure in one is ignored so the rest are still
		 * disposed.
		 */
		public synchronized void dispose() {
			for (JavaSimulator<?> simulator : all) {
				try {
					simulator.notifySimulationEnded();
					simulator.dispose();
				} catch (Exception e) {
					;
				}
			}
			all.clear();
			pool.clear();
		}

		/**
		 * Returns null once aborted. When no simulator is idle, a new one is created, so the total
		 * can grow past the initial size.
		 */
		public synchronized JavaSimulator<?> get() throws Exception {
			if (aborted) {
				return null;
			}
			if (pool.size() == 0) {
				return createSimulator();
			}
			return pool.remove(0);
		}

		private JavaSimulator<IEcolegoJavaModel> createSimulator() throws Exception {
			JavaSimulator<IEcolegoJavaModel> simulator =
					new JavaSimulator<IEcolegoJavaModel>(project, log);
			all.add(simulator);
			simulator.notifySimulationStarted();
			return simulator;

		}

		public synchronized void release(JavaSimulator<?> simulator) {
			if (simulator != null) {
				pool.add(simulator);
			}
		}
	}

	/**
	 * Synchronized so that concurrent increments of the shared counter are not lost. The counter
	 * starts at 1 and is reported before it is incremented, so with 4 iterations the first
	 * finished run reports 1, i.e. 25.
	 */
	private class Reporter {
		private final int target;

		public Reporter(int targetNoSimulations) {
			this.target = targetNoSimulations;
		}

		public synchronized void reportFinished() {
			fireSimulationProgressed(iteration * 100 / target, iteration, null);
			iteration++;
		}
	}

	@Override
	public void performExportModel(String path) throws Exception {
		// Generated from the model as it is now, without a new result context; the sources are
		// then copied.
		getSimulationModel().refreshPreconditions();
		// The helper is built from the project and the model's current batch set and is set before
		// code generation.
		getSimulationModel().setHelper(new ClassWriterHelper(getProject(), getSimulationModel().getBatchSet()));
		new CompactCodeGenerator().generateCode(getProject());
		for (File file : getProject().getSimulationModelHome().listFiles()) {
			IOUtil.copyFile(file, new File(path, file.getName()));
		}
	}

	/**
	 * Runs a single deterministic simulation setup at the optimization time points and lets the
	 * simplex optimizer call the simulator until it reports completion. The output option, output
	 * times and simulation type are saved first and restored in the finally block, even when
	 * building or optimizing fails.
	 */
	@Override
	protected void performOptimizeParameters() throws Exception {
		SimulationContext context = getSimulationContext();
		EcolegoProject project = getProject();
		SimulationSettings settings = project.getDataModel()
				.getSimulationSettings();
		String oldOutputOption = settings
				.getSetting(SimulationSettings.SETTING_OUTPUT_OPTIONS);
		TimeSeriesList oldTimeSeriesList = settings.getTimeSeriesList();
		SimulationSettings.SimulationType oldSimulationType = settings.getSimulationType();
		try {
			// Forces the third allowed value of the output-options setting for the length of the
			// optimization.
			project.getDataModel()
					.getSimulationSettings()
					.putSetting(
							SimulationSettings.SETTING_OUTPUT_OPTIONS,
							(SimulationSettings.SETTING_OUTPUT_OPTIONS
									.getAllowedValues())[2]);

			TimeSeriesList outputTimes = SimulationUtil
					.getParameterOptimizationTimePoints(project);
			project.getDataModel().getSimulationSettings()
					.putSetting("output-times", outputTimes);
			settings.setSimulationType(SimulationSettings.SimulationType.DETERMINISTIC);
			context.setNumberOfSimulations(1);
			// The model is rebuilt under the overridden settings before the simulator is created.
			performBuild();
			JavaSimulator simulator = new JavaSimulator(project, log);
			IOptimizator optimizator = new SimplexOptimizator(simulator, project);
			optimizator.prepareSolve();
			fireOptimizationProgressed(EcolegoMessages
					.getString("JavaServer.StartingOptimizationMessage"));
			boolean finished = false;
			// iterate returns true when the optimizer is finished; the log is cleared after each
			// step.
			do {
				finished = optimizator.iterate();
				fireOptimizationProgressed("");
				log.clearLog();
			} while (!finished);
			optimizator.finalizeSolve();
		} finally {
			settings.putSetting(SimulationSettings.SETTING_OUTPUT_OPTIONS,
					oldOutputOption);
			settings.putSetting("output-times", oldTimeSeriesList);
			settings.setSimulationType(oldSimulationType);
		}
	}

	/**
	 * Polls the simulator every 500 ms and reports progress within a single run. Its fields are
	 * set when the thread is constructed, so settings and times are read before it starts.
	 */
	public class SimulationProgressThread extends Thread {
		boolean running = true;
		SimulationSettings settings = SimulationUtil
				.getSimulationSettings(getProject());
		double startTime = settings.getStartTime();
		double endTime = settings.getEndTime();
		double time = startTime;
		int progress;
		JavaSimulator simulator;

		public SimulationProgressThread(JavaSimulator simulator) {
			this.simulator = simulator;
		}

		@Override
		public void run() {
			IUnit timeUnit = settings.getTimeUnit();
			String formattedEndTime = (int) endTime + " " + timeUnit;
			DecimalFormat format = new DecimalFormat("0.000E0");
			format.setMaximumFractionDigits(5);
			try {
				while (running) {
					sleep(500);
					// Stops on its own when the simulator is aborted or the server has gone idle,
					// as well as through finish.
					if (simulator.isAborted() || JavaServer.this.getState() == ESimState.IDLE) {
						running = false;
						return;
					}
					int batch = simulator.getCurrentBatchNumber();
					double last_time = time;
					time = simulator.getTime();
					// Percent of the simulated span, for example start 0, end 1000 and time 250
					// give 25; a time before start reports 100.
					if (time >= startTime) {
						progress = (int) ((time - startTime) * 100 / (endTime - startTime));
					} else {
						progress = 100;
					}
					StringBuilder builder = new StringBuilder(100);
					// A batch number of -1 means no batch, so the batch prefix is left out.
					if (batch != -1) {
						int totalBatch = simulator.getTotalBatchNumber();
						builder.append(EcolegoLabels.BATCH).append(" ").
						append(batch).
						append('/').
						append(totalBatch).append(" ");
					}
					// While the previous time is below 0.1 the time is shown in scientific
					// notation; after that it is cut to one decimal, for example 12.37 shows as
					// 12.3.
					if (last_time < 0.1) {
						builder.append(format.format(time));
					} else {
						builder.append((int) (time * 10) / 10.0);
					}
					builder.append('/').append(formattedEndTime);
					fireSimulationProgressed(progress, 0, builder.toString());
				}
			} catch (Exception e) {
				Resources.log("Failed to monitor simulation", e);
				e.printStackTrace();
			} finally {
				simulator = null;
			}
		}

		/**
		 * Only clears the flag; the thread notices it after its current sleep.
		 */
		public void finish() {
			running = false;
		}

	}

}
