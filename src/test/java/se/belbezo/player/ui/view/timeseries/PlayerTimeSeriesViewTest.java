/*
 * Checks that editing a lookup table in the time-series view changes the next simulation. The
 * model has compartment A starting at 100 and an empty compartment B. Transfer T moves L*A from A
 * to B, where L is a lookup table with the value 0.1 at times 0 and 10. The model is solved from 0
 * to 10 with the internal ODE45 solver, and A is the output. The view must select L when shown.
 * Its table is edited so that L becomes 0.2, and the project is run again. A at time 10 must then
 * be 100·e^(-0.2·10) = 100·e^(-2) ≈ 13.53, not the 100·e^(-1) ≈ 36.79 that the old 0.1 gives.
 */
package se.belbezo.player.ui.view.timeseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.jdesktop.swingx.JXTable;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.SolverSettingPage;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.simulation.SimulationManager;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.server.EServerType;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.ecolego.ui.workbench.editors.blocks.LookupTableValuePanel;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.workbench.SelectionManager;
import se.belbezo.facilialib.gui.workbench.Workbench;

/**
 * The time-series view lists the project's lookup table, and a value changed in the view is used
 * by the next run of dA/dt = -L*A (run under a display, e.g. xvfb-run).
 */
public class PlayerTimeSeriesViewTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@After
	public void close() throws Exception {
		// The project is opened under a fixed name in the test, so it is closed here together with
		// the workbench frame.
		Workspace.getWorkspace().closeProject("Series");
		Workbench.getFrame().dispose();
	}

	@Test
	public void changedValueIsUsedByTheNextRun() throws Exception {
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Series");
		DataModel model = project.getDataModel();
		Compartment a = TestUtil.createCompartment(model, null, "A", new EcolegoIndexList[0]);
		a.put(new CompartmentEntry(new Equation("100")));
		TestUtil.createCompartment(model, null, "B", new EcolegoIndexList[0]);
		LookupTable l = TestUtil.createLookupTable(model, null, "L");
		// The table is flat, with 0.1 at both points (times 0 and 10), so L stays the same at
		// every time in between.
		TestUtil.assignValue(l, new double[] { 0, 10 }, new double[] { 0.1, 0.1 });
		TestUtil.assignEquation(TestUtil.createTransfer(model, "T", "A", "B"), "L*A");
		TestUtil.setStartTime(model, 0);
		TestUtil.setEndTime(model, 10);
		TestUtil.setSolver(model, EServerType.INTERNAL, SolverSettingPage.JAVA_ODE45);
		TestUtil.setOutputTimes(model, 0.0, 10.0);
		TestUtil.setOutputs(model, a);

		new Workbench() {
			private static final long serialVersionUID = 1L;

			@Override
			protected SelectionManager createSelectionManager() {
				return new EcolegoSelectionManager();
			}
		};
		// The project is selected before the view is created and shown, and the view lists the
		// lookup tables of the selected project.
		Workbench.getSelectionManager().setSelectedProject(project);
		PlayerTimeSeriesView view = new PlayerTimeSeriesView();
		view.notifyAboutToShow();
		// assertSame requires the selected entry to be the very LookupTable object created above,
		// not an equal copy.
		assertSame(l, view.getList().getSelectedValue());

		JXTable table = ((LookupTableValuePanel) view.getValueP()).getTable();
		// Column 1 of both rows is set to 0.2. The expected result holds only if these are the two
		// L values, which makes L a constant 0.2.
		table.setValueAt(0.2, 0, 1);
		table.setValueAt(0.2, 1, 1);
		SimulationManager.getInstance().run(project, true);
		// run is called with true and then followed by waitUntilIdle, so the results read below
		// come from this finished run.
		SimulationManager.getInstance().waitUntilIdle();

		double[] amount = project.getSimulationModel().getCurrentContext()
				.getDataForAllTimePoints(OutputReference.create(new ContextReference(null, null), "A"), 0);
		// The output times are 0 and 10, so the last element is A at time 10. The tolerance of
		// 1e-3 allows for the solver's error.
		assertEquals(100 * Math.exp(-2), amount[amount.length - 1], 1e-3);
	}
}
