/*
 * Builds a two-compartment model in a workspace held in a temporary folder. It registers one input
 * constraint on k and one output constraint on B at t=10, then starts
 * SimulationManager.optimizeParameters and blocks on a latch that the completion or error event
 * releases. Because the manager and the workspace are singletons, the listener is removed in a
 * finally block and the project is closed after the test. The results must hold one entry within
 * 1e-3 of 0.1.
 */
package se.belbezo.ecolego.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.SolverSettingPage;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.simulation.model.InputConstraint;
import se.belbezo.ecolego.simulation.model.OutputConstraint;
import se.belbezo.ecolego.simulation.model.ParameterOptimizationModel;
import se.belbezo.ecolego.simulation.server.EServerType;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.event.ISimulationListener;
import se.belbezo.facilialib.gui.event.SimulationEvent;

/**
 * Fits the rate k of A -> B (transfer k*A, A(0)=2) to the target B(10) = 2*(1-exp(-10*0.1)), the
 * way the optimization wizard starts it, and expects the simplex search to find k = 0.1.
 */
public class ParameterOptimizationTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/**
	 * The workspace is shared across tests, so the project named Fit is closed here, leaving the
	 * name free for the next test that creates one.
	 */
	@After
	public void close() throws Exception {
		Workspace.getWorkspace().closeProject("Fit");
	}

	@Test
	public void findsTheRateThatReproducesTheTarget() throws Exception {
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Fit");
		DataModel model = project.getDataModel();
		Compartment a = TestUtil.createCompartment(model, null, "A", new EcolegoIndexList[0]);
		// A starts at 2 and the transfer k*A moves it into B, so B(t) = 2*(1-exp(-k*t)).
		a.put(new CompartmentEntry(new Equation("2")));
		Compartment b = TestUtil.createCompartment(model, null, "B", new EcolegoIndexList[0]);
		// k starts at 0.3, away from the answer, so the search has to move it.
		EcolegoParameter k = TestUtil.createParameter(model, null, "k", 0.3);
		TestUtil.assignEquation(TestUtil.createTransfer(model, "T", "A", "B"), "k*A");
		TestUtil.setStartTime(model, 0);
		TestUtil.setEndTime(model, 10);
		TestUtil.setSolver(model, EServerType.INTERNAL, SolverSettingPage.JAVA_ODE45);
		TestUtil.setOutputs(model, b);

		ParameterOptimizationModel optimization = project.getSimulationModel().getParameterOptimizationModel();
		// The search starts from 0.3 within bounds 0 to 1, a range that contains the target rate
		// 0.1.
		InputConstraint input = new InputConstraint(new InventoryReference(k), 0.3);
		input.setLB(0.0);
		input.setUB(1.0);
		optimization.getInputConstraints().add(input);
		OutputConstraint output = new OutputConstraint(new InventoryReference(b));
		output.setTimePoint(10.0);
		// 2*(1-exp(-1)) is about 1.264, the value B reaches at t=10 when k=0.1, since 10*0.1 = 1.
		output.setValue(2 * (1 - Math.exp(-1)));
		optimization.getOutputConstraints().add(output);

		// Like the wizard's Optimize action: start the run and wait for its completion event.
		final List<String> errors = new ArrayList<String>();
		final CountDownLatch done = new CountDownLatch(1);
		ISimulationListener listener = new ISimulationListener() {
			@Override
			public void simulationStateChange(SimulationEvent event) {
				if (event.getType() == SimulationEvent.Type.OPTIMIZATION_COMPLETE) {
					done.countDown();
				}
			}

			@Override
			public void simulationError(SimulationEvent event) {
				errors.add(event.getMessage());
				done.countDown();
			}
		};
		SimulationManager manager = SimulationManager.getInstance();
		manager.addSimulationListener(listener);
		try {
			manager.optimizeParameters(project);
			// A false return after 120 seconds means that neither a completion event nor an error
			// arrived.
			assertTrue(done.await(120, TimeUnit.SECONDS));
		} finally {
			manager.removeSimulationListener(listener);
		}
		// The collected messages are passed as the assertion text, so they are shown if any error
		// was reported.
		assertTrue(errors.toString(), errors.isEmpty());
		assertEquals(1, optimization.getResults().size());
		assertEquals(0.1, optimization.getResults().get(0).getValue(), 1e-3);
	}
}
