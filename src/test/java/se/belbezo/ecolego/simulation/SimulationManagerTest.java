package se.belbezo.ecolego.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.SolverSettingPage;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.simulation.server.EServerType;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.event.ISimulationListener;
import se.belbezo.facilialib.gui.event.SimulationEvent;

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

	private final List<String> errors = new ArrayList<String>();

	@After
	public void close() throws Exception {
		Workspace.getWorkspace().closeProject("Decay");
	}

	private EcolegoProject createProject() throws Exception {
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Decay");
		DataModel model = project.getDataModel();
		Compartment a = TestUtil.createCompartment(model, null, "A", new EcolegoIndexList[0]);
		a.put(new CompartmentEntry(new Equation("2")));
		TestUtil.createCompartment(model, null, "B", new EcolegoIndexList[0]);
		TestUtil.createParameter(model, null, "k", 0.3);
		TestUtil.assignEquation(TestUtil.createTransfer(model, "T", "A", "B"), "k*A");
		TestUtil.setStartTime(model, 0);
		TestUtil.setEndTime(model, 10);
		TestUtil.setSolver(model, EServerType.INTERNAL, SolverSettingPage.JAVA_ODE45);
		TestUtil.setOutputTimes(model, 0.0, 2.0, 5.0, 10.0);
		TestUtil.setOutputs(model, a);
		return project;
	}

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
	public void deterministicFirstOrderLoss() throws Exception {
		EcolegoProject project = createProject();
		SimulationContext context = run(project);

		double[] time = context.getTime();
		double[] amount = context.getDataForAllTimePoints(OutputReference.create(new ContextReference(null, null), "A"), 0);
		assertEquals(4, time.length);
		for (int i = 0; i < time.length; i++) {
			assertEquals(2 * Math.exp(-0.3 * time[i]), amount[i], 1e-4);
		}
		assertEquals(10.0, time[3], 0);
	}

	@Test
	public void monteCarloSamplesTheRate() throws Exception {
		EcolegoProject project = createProject();
		DataModel model = project.getDataModel();
		TestUtil.assignValue((EcolegoParameter) model.getFinder().getById("k"), 0.3, "Unif(0.1, 0.5)");
		TestUtil.setProbabilistic(model, "k");
		TestUtil.setNumberOfSimulations(model, 20);
		model.getProbabilisticSettings().setSeed(7);
		SimulationContext context = run(project);

		OutputReference ref = OutputReference.create(new ContextReference(null, null), "A");
		double[] time = context.getTime();
		int last = time.length - 1;
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		for (int s = 0; s < 20; s++) {
			double[] amount = context.getDataForAllTimePoints(ref, s);
			assertEquals(2.0, amount[0], 1e-9);
			min = Math.min(min, amount[last]);
			max = Math.max(max, amount[last]);
		}
		// every run lies between the solutions for the extreme rates, and the runs differ
		assertTrue(min >= 2 * Math.exp(-0.5 * time[last]) - 1e-4);
		assertTrue(max <= 2 * Math.exp(-0.1 * time[last]) + 1e-4);
		assertTrue(max - min > 0.01);
	}

	/** An expression over an index list, stored back from an edited copy without its default, gives a value per index. */
	@Test
	public void vectorisedExpressionGivesValuePerIndex() throws Exception {
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Decay");
		DataModel model = project.getDataModel();
		TestUtil.createParameter(model, null, "k", 0.3);
		Expression e = TestUtil.createExpression(model, null, "Expr", TestUtil.createIndexList(model, "Layers", "Top", "Deep"));
		TestUtil.assignEquation(e, "0");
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
		assertEquals(1.0, context.getData(OutputReference.create(ref, "Expr", "Deep"), 0, 0), 1e-12);
	}
}
