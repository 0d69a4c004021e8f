/*
 * Runs a two-compartment model with the internal solver set to JAVA_ODE45. It then has the
 * presentation model's factory create a time table for compartment A and compares every row with
 * the exact solution. A starts at 2 and drains to B at the rate k*A with k = 0.3, so A(t) =
 * 2·exp(-0.3·t). The table is created only after waitUntilIdle returns.
 */
package se.belbezo.ecolego.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.SolverSettingPage;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.simulation.SimulationManager;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.server.EServerType;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.workspace.Workspace;

/**
 * After a run of dA/dt = -k*A, a time table made as the "create time table" action makes it holds
 * A at the output times.
 */
public class TimeTableTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@After
	public void close() throws Exception {
		Workspace.getWorkspace().closeProject("Table");
	}

	@Test
	public void tableHoldsSimulatedValues() throws Exception {
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Table");
		DataModel model = project.getDataModel();
		Compartment a = TestUtil.createCompartment(model, null, "A", new EcolegoIndexList[0]);
		// The initial amount 2 is the factor 2 in the expected value below.
		a.put(new CompartmentEntry(new Equation("2")));
		TestUtil.createCompartment(model, null, "B", new EcolegoIndexList[0]);
		TestUtil.createParameter(model, null, "k", 0.3);
		TestUtil.assignEquation(TestUtil.createTransfer(model, "T", "A", "B"), "k*A");
		TestUtil.setStartTime(model, 0);
		TestUtil.setEndTime(model, 10);
		TestUtil.setSolver(model, EServerType.INTERNAL, SolverSettingPage.JAVA_ODE45);
		// These are the times the table must contain. The run goes from 0 to 10, so they include
		// both ends.
		TestUtil.setOutputTimes(model, 0.0, 2.0, 5.0, 10.0);
		TestUtil.setOutputs(model, a);
		// The boolean is passed as it stands. waitUntilIdle is called before the table is built
		// from the results.
		SimulationManager.getInstance().run(project, true);
		SimulationManager.getInstance().waitUntilIdle();

		PresentationModel presentation = project.getPresentationModel();
		// A is named by its id, with a context reference whose two parts are null. The table is
		// then added to the presentation model's tables model.
		TimeTable table = presentation.getFactory().createTimeTable(
				OutputReference.create(new ContextReference(null, null), "A"));
		presentation.getTablesModel().add(table);

		// The row indices are the times. containsAll also accepts rows beyond the four requested
		// times.
		List<Double> times = table.getRowInfo().getIndices();
		assertTrue(times.toString(), times.containsAll(Arrays.asList(0.0, 2.0, 5.0, 10.0)));
		for (int row = 0; row < table.getRowCount(); row++) {
			double t = times.get(row);
			// Every row is checked against 2·exp(-0.3·t) within 1e-3, not just the four requested
			// ones. At t = 5 that is 2·exp(-1.5) ≈ 0.446, and at t = 10 it is 2·exp(-3) ≈ 0.0996.
			// Column 0 holds A.
			assertEquals("t=" + t, 2 * Math.exp(-0.3 * t), (Double) table.getOutput(row, 0), 1e-3);
		}
	}
}
