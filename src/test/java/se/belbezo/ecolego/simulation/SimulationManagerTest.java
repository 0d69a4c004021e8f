/*
 * Exercises the internal simulation path end to end. Most tests build a project called Decay in a
 * temporary workspace, add model objects, run it through the singleton SimulationManager and read
 * outputs back from the project's current SimulationContext. createProject supplies the base
 * model: A starts at 2 and loses k*A (k = 0.3) to B over 0..10, with outputs at 0, 2, 5 and 10.
 * run registers a listener that collects error messages, waits for the manager to go idle and
 * fails on any error. Other tests save and reopen the project, export the model sources, or stop a
 * long probabilistic run.
 */
package se.belbezo.ecolego.simulation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.DiscreteEventEntry;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.FunctionFactory;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.MinMax;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.RecorderEntry;
import se.belbezo.ecolego.domain.RunningMean;
import se.belbezo.ecolego.domain.TransportNumber;
import se.belbezo.ecolego.domain.TransportOperation;
import se.belbezo.ecolego.domain.UserDefinedFunction;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.SolverSettingPage;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.CorrelationTable;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.simulation.server.EServerType;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.event.ISimulationListener;
import se.belbezo.facilialib.gui.event.SimulationEvent;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * Runs a one-compartment model with a first-order loss, dA/dt = -k*A, through the program's own
 * simulation path: generated Java model, compiled at run time and solved by the internal server.
 */
public class SimulationManagerTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/**
	 * Error messages gathered by the listeners. JUnit creates a new instance for each test, so
	 * each test starts with an empty list.
	 */
	private final List<String> errors = new ArrayList<String>();

	/**
	 * Every test creates a project named Decay in the shared workspace, so it is closed after each
	 * one.
	 */
	@After
	public void close() throws Exception {
		Workspace.getWorkspace().closeProject("Decay");
	}

	private EcolegoProject createProject() throws Exception {
		// Workspace persistence is rooted in this test's temporary folder, so saved and exported
		// files land there.
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Decay");
		DataModel model = project.getDataModel();
		Compartment a = TestUtil.createCompartment(model, null, "A", new EcolegoIndexList[0]);
		// A's initial amount is 2. With the loss k*A and k = 0.3, A(t) = 2*exp(-0.3*t): about 1.10
		// at t=2, 0.45 at t=5 and 0.10 at t=10.
		a.put(new CompartmentEntry(new Equation("2")));
		TestUtil.createCompartment(model, null, "B", new EcolegoIndexList[0]);
		TestUtil.createParameter(model, null, "k", 0.3);
		TestUtil.assignEquation(TestUtil.createTransfer(model, "T", "A", "B"), "k*A");
		TestUtil.setStartTime(model, 0);
		TestUtil.setEndTime(model, 10);
		TestUtil.setSolver(model, EServerType.INTERNAL, SolverSettingPage.JAVA_ODE45);
		// Four output times, so time-indexed results have four entries, with index 1 at t=2 and
		// the last at t=10.
		TestUtil.setOutputTimes(model, 0.0, 2.0, 5.0, 10.0);
		TestUtil.setOutputs(model, a);
		return project;
	}

	/**
	 * Runs the project with the two-argument run call, waits until the manager is idle and returns
	 * the current context. Any error event makes it fail, showing the collected messages. The
	 * listener is removed in finally so it never stays attached to the singleton manager.
	 */
	private SimulationContext run(EcolegoProject project) throws Exception {
		SimulationManager manager = SimulationManager.getInstance();
		ISimulationListener listener = new ISimulationListener() {
			@Override
			public void simulationStateChange(SimulationEvent event) {
			}

			@Override
			public void simulationError(SimulationEvent event) {
				errors.add(event.getMessage());
			}
		};
		manager.addSimulationListener(listener);
		try {
			manager.run(project, true);
			manager.waitUntilIdle();
		} finally {
			manager.removeSimulationListener(listener);
		}
		assertTrue(errors.toString(), errors.isEmpty());
		return project.getSimulationModel().getCurrentContext();
	}

	@Test
	public void monteCarloSamplesTheRate() throws Exception {
		EcolegoProject project = createProject();
		DataModel model = project.getDataModel();
		// k is drawn from Unif(0.1, 0.5), marked probabilistic and sampled in 20 iterations with
		// seed 7.
		TestUtil.assignValue((EcolegoParameter) model.getFinder().getById("k"), 0.3, "Unif(0.1, 0.5)");
		TestUtil.setProbabilistic(model, "k");
		TestUtil.setNumberOfSimulations(model, 20);
		model.getProbabilisticSettings().setSeed(7);
		SimulationContext context = run(project);

		OutputReference ref = OutputReference.create(new ContextReference(null, null), "A");
		double[] time = context.getTime();
		// time[last] is 10, so the bounds below are 2*exp(-5), about 0.0135, and 2*exp(-1), about
		// 0.736.
		int last = time.length - 1;
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		for (int s = 0; s < 20; s++) {
			double[] amount = context.getDataForAllTimePoints(ref, s);
			// Sampling k does not change the initial amount, so every iteration starts at 2.
			assertEquals(2.0, amount[0], 1e-9);
			min = Math.min(min, amount[last]);
			max = Math.max(max, amount[last]);
		}
		// every run lies between the solutions for the extreme rates, and the runs differ
		assertTrue(min >= 2 * Math.exp(-0.5 * time[last]) - 1e-4);
		assertTrue(max <= 2 * Math.exp(-0.1 * time[last]) + 1e-4);
		// A spread larger than 0.01 shows that the sampled rates differed between iterations.
		assertTrue(max - min > 0.01);
	}

	@Test
	public void savedCorrelationTableOpensAgain() throws Exception {
		EcolegoProject project = createProject();
		DataModel model = project.getDataModel();
		TestUtil.assignValue((EcolegoParameter) model.getFinder().getById("k"), 0.3, "Unif(0.1, 0.5)");
		TestUtil.setProbabilistic(model, "k");
		TestUtil.setNumberOfSimulations(model, 20);
		// The correlation table is created only after a probabilistic run of 20 iterations.
		run(project);
		OutputReference a = OutputReference.create(new ContextReference(null, null), "A");
		CorrelationTable table = project.getPresentationModel().getFactory().createCorrelationTable("Corr", a);
		project.getPresentationModel().getTablesModel().add(table);
		assertReopensWithColumn(project, "Corr", a);
	}

	@Test
	public void savedRawDataTableOpensWithItsColumns() throws Exception {
		EcolegoProject project = createProject();
		run(project);
		OutputReference a = OutputReference.create(new ContextReference(null, null), "A");
		project.getPresentationModel().getTablesModel().add(project.getPresentationModel().getFactory().createRawDataTable("Raw", a));
		assertReopensWithColumn(project, "Raw", a);
	}

	/** Saves the project, closes and opens it again: its table of the name has the one column a. */
	private void assertReopensWithColumn(EcolegoProject project, String table, OutputReference a) throws Exception {
		// The project is saved to Decay.eco in the temporary folder, closed and then reopened from
		// that file, so the table read back comes from disk.
		File file = new File(home.getRoot(), "Decay.eco");
		Workspace.getWorkspace().getWorkspacePersistence().saveAs(project, file);
		Workspace.getWorkspace().closeProject("Decay");

		// Only the local project is reassigned to the reopened instance; the caller's reference
		// still points to the closed one.
		project = (EcolegoProject) Workspace.getWorkspace().openProject(file);
		Table read = project.getPresentationModel().getTablesModel().getByName(table);
		// The reopened table must have exactly one column, the one created for a.
		assertEquals(1, read.getColumnCount());
		assertEquals(a, read.getColumnInfo(0).getOutputReference());
	}

	@Test
	public void exportWritesTheModelSources() throws Exception {
		EcolegoProject project = createProject();
		project.getDataModel().invalidate();
		File dir = home.newFolder("export");
		final CountDownLatch exported = new CountDownLatch(1);
		ISimulationListener listener = new ISimulationListener() {
			@Override
			public void simulationStateChange(SimulationEvent event) {
				// Completion of the export or an error releases the latch, so the 60-second wait
				// ends as soon as either arrives.
				if (event.getType() == SimulationEvent.Type.EXPORTING_MODEL_COMPLETE) {
					exported.countDown();
				}
			}

			@Override
			public void simulationError(SimulationEvent event) {
				errors.add(event.getMessage());
				exported.countDown();
			}
		};
		SimulationManager manager = SimulationManager.getInstance();
		manager.addSimulationListener(listener);
		try {
			manager.exportModel(project, dir.getPath());
			assertTrue(exported.await(60, TimeUnit.SECONDS));
		} finally {
			manager.removeSimulationListener(listener);
		}
		assertTrue(errors.toString(), errors.isEmpty());
		// The export must contain _Model.java, and C0.java must carry k's value 0.3.
		assertTrue(new File(dir, "_Model.java").isFile());
		assertTrue(IOUtil.readText(new File(dir, "C0.java")).contains("0.3"));
	}

	@Test
	public void userDefinedFunctionInARun() throws Exception {
		EcolegoProject project = createProject();
		DataModel model = project.getDataModel();
		// scale has Java source and two Double parameters, p0 and p1.
		UserDefinedFunction scale = model.getFactory().createUserDefinedFunction("scale", FunctionFactory.ESourceType.JAVA,
				null, new FunctionParameterMetadata<Double>("p0", "p0", ""), new FunctionParameterMetadata<Double>("p1", "p1", ""));
		FunctionFactory functions = FunctionFactory.getInstance();
		// The generated function text is written with its Double.NaN replaced by p0*p1+1. So
		// scale(k,10) = 0.3*10+1 = 4, and E = A*4 at every output time.
		IOUtil.writeText(functions.createFunctionText(scale).replace("Double.NaN", "p0*p1+1"), functions.getFunctionFile(project, scale));
		model.getFunctionModel().add(scale);
		Expression e = TestUtil.createScalarExpression(model, null, "E");
		TestUtil.assignEquation(e, "A*scale(k,10)");
		TestUtil.setOutputs(model, (EntryDataObject<?>) model.getFinder().getById("A"), e);
		SimulationContext context = run(project);

		ContextReference ref = new ContextReference(null, null);
		double[] a = context.getDataForAllTimePoints(OutputReference.create(ref, "A"), 0);
		double[] scaled = context.getDataForAllTimePoints(OutputReference.create(ref, "E"), 0);
		for (int i = 0; i < a.length; i++) {
			assertEquals(4 * a[i], scaled[i], 1e-9);
		}
	}

	@Test
	public void comparisonsInIfBranchesInARun() throws Exception {
		EcolegoProject project = createProject();
		DataModel model = project.getDataModel();
		Expression e = TestUtil.createScalarExpression(model, null, "E");
		// A is 2, 1.10, 0.45 and 0.10 at the output times
		TestUtil.assignEquation(e, "if(A>1, A<1.5, 3) + 10*if(A>1, 2, A<0.2)");
		TestUtil.setOutputs(model, (EntryDataObject<?>) model.getFinder().getById("A"), e);
		SimulationContext context = run(project);

		double[] values = context.getDataForAllTimePoints(OutputReference.create(new ContextReference(null, null), "E"), 0);
		// Comparisons give 1 or 0. At t=0, A=2>1 gives (2<1.5)=0 plus 10*2, which is 20. At t=2,
		// A=1.10 gives 1+20 = 21. At t=5, A=0.45 gives 3+10*(0.45<0.2) = 3. At t=10, A=0.10 gives
		// 3+10*1 = 13.
		assertArrayEquals(new double[] { 20, 21, 3, 13 }, values, 0);
	}

	@Test
	public void stoppedRunKeepsTheIterationsThatRan() throws Exception {
		EcolegoProject project = createProject();
		DataModel model = project.getDataModel();
		TestUtil.assignValue((EcolegoParameter) model.getFinder().getById("k"), 0.3, "Unif(0.1, 0.5)");
		TestUtil.setProbabilistic(model, "k");
		// Two million iterations keep the run going long enough for stop to reach it.
		TestUtil.setNumberOfSimulations(model, 2000000);
		final SimulationManager manager = SimulationManager.getInstance();
		// processed opens once parameter processing completes, progressed only on a progress event
		// after that, and stopped on the first error event, which the abort raises.
		final CountDownLatch processed = new CountDownLatch(1);
		final CountDownLatch progressed = new CountDownLatch(1);
		final CountDownLatch stopped = new CountDownLatch(1);
		ISimulationListener listener = new ISimulationListener() {
			@Override
			public void simulationStateChange(SimulationEvent event) {
				// iterations report progress once the parameter values are sampled
				if (event.getType() == SimulationEvent.Type.PARAMETER_PROCESSING_COMPLETE) {
					processed.countDown();
				} else if (event.getType() == SimulationEvent.Type.SIMULATION_PROGRESSED && processed.getCount() == 0) {
					progressed.countDown();
				}
			}

			@Override
			public void simulationError(SimulationEvent event) {
				errors.add(event.getMessage());
				stopped.countDown();
			}
		};
		manager.addSimulationListener(listener);
		try {
			// queued, as the Run action does, so that a stop reaches it
			manager.run(project);
			assertTrue(progressed.await(60, TimeUnit.SECONDS));
			// a stop that falls between two iterations is cleared by the next one: repeat it
			do {
				manager.stop();
			} while (!stopped.await(10, TimeUnit.MILLISECONDS));
			manager.waitUntilIdle();
		} finally {
			manager.removeSimulationListener(listener);
		}
		// The only error reported must be the abort message, exactly once.
		assertEquals("[Aborted]", errors.toString());

		SimulationContext context = project.getSimulationModel().getCurrentContext();
		int n = context.getNumberOfSimulations();
		// Some iterations were kept, but not all that were requested.
		assertTrue(n > 0 && n < 2000000);
		// every kept iteration ran: none starts from zero
		double[] a0 = context.getDataForAllSimulations(OutputReference.create(new ContextReference(null, null), "A"), 0);
		// The data at time index 0 must hold one value for each kept iteration.
		assertEquals(n, a0.length);
		for (double a : a0) {
			assertEquals(2.0, a, 1e-9);
		}
	}

	@Test
	public void vectorisedExpressionGivesValuePerIndex() throws Exception {
		// This test builds its own project with only k and an indexed expression: no compartments
		// and no transfer.
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Decay");
		DataModel model = project.getDataModel();
		TestUtil.createParameter(model, null, "k", 0.3);
		// Expr is indexed by Layers with the indices Top and Deep, and starts with the single
		// equation 0.
		Expression e = TestUtil.createExpression(model, null, "Expr", TestUtil.createIndexList(model, "Layers", "Top", "Deep"));
		TestUtil.assignEquation(e, "0");
		// A clone is edited and then applied with update, so e receives per-index equations: Top
		// is 2*k = 0.6 and Deep is 1.
		Expression copy = DataObjectFactory.clone(e);
		copy.remove();
		TestUtil.assignEquation(copy, "2*k", "Top");
		TestUtil.assignEquation(copy, "1", "Deep");
		e.update(copy);
		TestUtil.setSolver(model, EServerType.INTERNAL, SolverSettingPage.JAVA_ODE45);
		TestUtil.setOutputs(model, e);
		SimulationContext context = run(project);

		ContextReference ref = new ContextReference(null, null);
		assertEquals(0.6, context.getData(OutputReference.create(ref, "Expr", "Top"), 0, 0), 1e-12);
		// Both values are read at time index 0 of iteration 0.
		assertEquals(1.0, context.getData(OutputReference.create(ref, "Expr", "Deep"), 0, 0), 1e-12);
	}

	@Test
	public void minMaxHoldsFromItsStopRecordingEvent() throws Exception {
		EcolegoProject project = createProject();
		DataModel model = project.getDataModel();
		// An end time of 40 with outputs every 10 puts t=20 at index 2 and leaves two later
		// points, 30 and 40, to show that the Min stays put.
		TestUtil.setEndTime(model, 40);
		TestUtil.setOutputTimes(model, 0.0, 10.0, 20.0, 30.0, 40.0);
		MinMax min = createMinOfAStoppedAt(model, "20");
		TestUtil.setOutputs(model, (EntryDataObject<?>) model.getFinder().getById("A"), min);
		SimulationContext context = run(project);

		ContextReference ref = new ContextReference(null, null);
		double[] a = context.getDataForAllTimePoints(OutputReference.create(ref, "A"), 0);
		double[] held = context.getDataForAllTimePoints(OutputReference.create(ref, "MinMax"), 0);
		// the Min starts at A(0) and falls with A; from the event at t=20 on it holds A(20)
		assertEquals(a[0], held[0], 1e-9);
		// A only decreases before t=20, so the Min follows it down.
		assertTrue(held[1] < held[0] && held[2] < held[1]);
		assertEquals(a[2], held[3], 1e-9);
		assertEquals(a[2], held[4], 1e-9);
	}

	@Test
	public void minMaxHoldsFromItsStopRecordingEventInEveryIteration() throws Exception {
		EcolegoProject project = createProject();
		DataModel model = project.getDataModel();
		TestUtil.setOutputTimes(model, 0.0, 10.0);
		// The stop event falls at t=5, between the output times 0 and 10, so index 1 (t=10) shows
		// the held value and not A(10).
		MinMax min = createMinOfAStoppedAt(model, "5");
		EcolegoParameter k = (EcolegoParameter) model.getFinder().getById("k");
		TestUtil.assignValue(k, 0.3, "Unif(0.1, 0.5)");
		TestUtil.setProbabilistic(model, "k");
		TestUtil.setNumberOfSimulations(model, 3);
		// k is an output so that each iteration's sampled rate can be read back to compute its
		// expected Min.
		TestUtil.setOutputs(model, k, min);
		SimulationContext context = run(project);

		ContextReference ref = new ContextReference(null, null);
		for (int s = 0; s < 3; s++) {
			// every iteration's Min holds A(5) = 2e^(-5k) from the event at t=5 on
			double rate = context.getData(OutputReference.create(ref, "k"), 0, s);
			assertEquals(2 * Math.exp(-5 * rate), context.getData(OutputReference.create(ref, "MinMax"), 1, s), 1e-4);
		}
	}

	@Test
	public void runningMeanCountsTheTimeItHeldItsValue() throws Exception {
		EcolegoProject project = createProject();
		DataModel model = project.getDataModel();
		// A RunningMean with no indices is added to the block model and given its target equation.
		RunningMean mean = model.getFactory().createRunningMean("Mean", null, new EcolegoIndexList[0]);
		model.getBlockModel().add(mean);
		mean.put(new RecorderEntry(new Equation("max(0,time-5)")));
		TestUtil.setOutputs(model, mean);
		SimulationContext context = run(project);

		// the target is 0 up to t=5 and time-5 after, so the mean over 0..10 is 12.5/10
		double[] means = context.getDataForAllTimePoints(OutputReference.create(new ContextReference(null, null), "Mean"), 0);
		// The last output time is the end time 10, so the final entry is the mean over the whole
		// run.
		assertEquals(1.25, means[means.length - 1], 1e-6);
	}

	@Test
	public void runningMeanStartsAtItsTarget() throws Exception {
		EcolegoProject project = createProject();
		DataModel model = project.getDataModel();
		RunningMean mean = model.getFactory().createRunningMean("Mean", null, new EcolegoIndexList[0]);
		model.getBlockModel().add(mean);
		mean.put(new RecorderEntry(new Equation("A")));
		TestUtil.setOutputs(model, mean);
		SimulationContext context = run(project);

		double[] means = context.getDataForAllTimePoints(OutputReference.create(new ContextReference(null, null), "Mean"), 0);
		// A(0) is 2, so the mean at the first output time equals the target itself rather than
		// zero.
		assertEquals(2.0, means[0], 1e-9);
	}

	@Test
	public void runningMeanCountsTimeFromTheStartTime() throws Exception {
		EcolegoProject project = createProject();
		DataModel model = project.getDataModel();
		// Shifting the window to 5..15 checks that the mean divides by the time elapsed since the
		// start, 10, giving 1.25. Dividing by the absolute time 15 would give about 0.833.
		TestUtil.setStartTime(model, 5);
		TestUtil.setEndTime(model, 15);
		TestUtil.setOutputTimes(model, 5.0, 10.0, 15.0);
		RunningMean mean = model.getFactory().createRunningMean("Mean", null, new EcolegoIndexList[0]);
		model.getBlockModel().add(mean);
		mean.put(new RecorderEntry(new Equation("max(0,time-10)")));
		TestUtil.setOutputs(model, mean);
		SimulationContext context = run(project);

		// the target is 0 up to t=10 and time-10 after, so the mean over 5..15 is 12.5/10
		double[] means = context.getDataForAllTimePoints(OutputReference.create(new ContextReference(null, null), "Mean"), 0);
		assertEquals(1.25, means[means.length - 1], 1e-6);
	}

	@Test
	public void indexedDelayWithConstantDelayTime() throws Exception {
		EcolegoProject project = createProject();
		DataModel model = project.getDataModel();
		EcolegoIndexList layers = TestUtil.createIndexList(model, "Layers", "Top", "Deep");
		// C is indexed by Layers, with Top starting at 2 and Deep at 3, and nothing flows in or
		// out of it.
		Compartment c = TestUtil.createCompartment(model, null, "C", layers);
		c.put(new CompartmentEntry(new Equation("2")), layers.getByName("Top"));
		c.put(new CompartmentEntry(new Equation("3")), layers.getByName("Deep"));
		Delay delay = TestUtil.createDelay(model, null, "D", layers);
		delay.setTarget(c);
		// D delays C by one time unit and shares C's indices.
		delay.setDelayTime(new Equation("1"));
		TestUtil.setOutputs(model, delay);
		SimulationContext context = run(project);

		ContextReference ref = new ContextReference(null, null);
		// Output index 1 is t=2. One time unit earlier, C still holds 2 and 3, so D reports those
		// values per index.
		assertEquals(2.0, context.getData(OutputReference.create(ref, "D", "Top"), 1, 0), 1e-9);
		assertEquals(3.0, context.getData(OutputReference.create(ref, "D", "Deep"), 1, 0), 1e-9);
	}

	@Test
	public void cyclicLookupFoldsItsArgument() throws Exception {
		EcolegoProject project = createProject();
		DataModel model = project.getDataModel();
		LookupTable table = TestUtil.createLookupTable(model, null, "L", new EcolegoIndexList[0]);
		// The table maps 0 to 0 and 10 to 10. Being cyclic and using its argument as the lookup
		// key, L(12) looks up 12 folded into 0..10.
		TestUtil.assignValue(table, new double[] { 0, 10 }, new double[] { 0, 10 });
		table.setCyclic(true);
		table.setUseArgumentAsLookup(true);
		Expression e = TestUtil.createScalarExpression(model, null, "E");
		TestUtil.assignEquation(e, "L(12)");
		TestUtil.setOutputs(model, e);
		SimulationContext context = run(project);

		// the argument 12 folds into the cycle 0..10 as 2, at every time
		for (double value : context.getDataForAllTimePoints(OutputReference.create(new ContextReference(null, null), "E"), 0)) {
			assertEquals(2.0, value, 1e-9);
		}
	}

	@Test
	public void rangeSumWithinOneTransportElementWeighsOnlyTheRange() throws Exception {
		EcolegoProject project = createProject();
		DataModel model = project.getDataModel();
		TestUtil.createTransportSubSystem(model, "Tr");
		((TransportNumber) model.getFinder().getById("Tr.N")).put(new ExpressionEntry(new Equation("10")));
		((Compartment) model.getFinder().getById("Tr.Begin")).put(new CompartmentEntry(new Equation("1")));
		// A SUM operation over a range, called as Tr.Sum(from, to) in the expression below.
		TransportOperation sum = TestUtil.createTransportOperation(model, "Tr", "Sum");
		sum.setOperation(TransportOperation.Operation.SUM);
		sum.setArgumentOption(TransportOperation.OptionArgument.RANGE);
		Expression e = TestUtil.createScalarExpression(model, null, "E");
		TestUtil.assignEquation(e, "Tr.Sum(0.32,0.35)");
		TestUtil.setOutputs(model, e);
		SimulationContext context = run(project);

		// 0.32 to 0.35 of 10 elements holding 1 each covers 0.3 of element 3
		assertEquals(0.3, context.getData(OutputReference.create(new ContextReference(null, null), "E"), 0, 0), 1e-9);
	}

	/** A Min of A whose only recording event is a Stop recording event at the given time. */
	private static MinMax createMinOfAStoppedAt(DataModel model, String time) {
		// The event is added to the block model so that the recorder entry can refer to it.
		DiscreteEvent event = model.getFactory().createDiscreteEvent("Event");
		// The entry's two equations are time and the stop time given as a string.
		event.put(new DiscreteEventEntry(new Equation("time"), new Equation(time)));
		model.getBlockModel().add(event);
		MinMax min = TestUtil.createMinMax(model, null, "MinMax", new EcolegoIndexList[0]);
		min.setOperation(MinMax.Operation.MIN);
		RecorderEntry entry = new RecorderEntry(new Equation("A"));
		// Recording of A stops at this event, so from then on the Min keeps the value it had
		// reached.
		entry.setStopRecordingEvent(event);
		min.put(entry);
		return min;
	}
}
