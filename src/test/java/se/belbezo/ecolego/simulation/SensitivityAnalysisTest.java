/*
 * Builds a model where A drains into C at rate k*A and B drains into C at rate j*B. Both k and j
 * get uniform distributions and are marked for sensitivity analysis. The random-sampling analysis
 * runs through SimulationManager.runAllSA, and the test waits for the manager to go idle. It then
 * builds a correlation table for output A and expects a strong correlation for k and a weak one
 * for j.
 */
package se.belbezo.ecolego.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.AnalysisMethodParameterInfo;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.SolverSettingPage;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.CorrelationTable;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.server.EServerType;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.workspace.Workspace;

/**
 * Sensitivity analysis (random sampling) of a model where A depends on k only: run as the "Run SA"
 * action runs it, then read the correlation table the program builds for A.
 */
public class SensitivityAnalysisTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/**
	 * The shared workspace keeps projects by name, so Sens is closed after the run.
	 */
	@After
	public void close() throws Exception {
		Workspace.getWorkspace().closeProject("Sens");
	}

	@Test
	public void outputCorrelatesWithItsOwnParameterOnly() throws Exception {
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Sens");
		DataModel model = project.getDataModel();
		Compartment a = TestUtil.createCompartment(model, null, "A", new EcolegoIndexList[0]);
		a.put(new CompartmentEntry(new Equation("2")));
		Compartment b = TestUtil.createCompartment(model, null, "B", new EcolegoIndexList[0]);
		// B also starts at 2, so j drives a compartment shaped like A. Only A is recorded, though,
		// so j should show little correlation with it.
		b.put(new CompartmentEntry(new Equation("2")));
		TestUtil.createCompartment(model, null, "C", new EcolegoIndexList[0]);
		TestUtil.createParameter(model, null, "k", 0.3);
		TestUtil.createParameter(model, null, "j", 0.3);
		TestUtil.assignEquation(TestUtil.createTransfer(model, "T1", "A", "C"), "k*A");
		TestUtil.assignEquation(TestUtil.createTransfer(model, "T2", "B", "C"), "j*B");
		TestUtil.setStartTime(model, 0);
		TestUtil.setEndTime(model, 10);
		TestUtil.setSolver(model, EServerType.INTERNAL, SolverSettingPage.JAVA_ODE45);
		TestUtil.setOutputTimes(model, 0.0, 5.0, 10.0);
		TestUtil.setOutputs(model, a);
		for (String id : new String[] { "k", "j" }) {
			// Both rates are drawn from 0.1 to 0.5 with 0.3 as the fixed value, and setSensitivity
			// includes each one in the analysis.
			TestUtil.assignValue((EcolegoParameter) model.getFinder().getById(id), 0.3, "Unif(0.1, 0.5)");
			TestUtil.setSensitivity(model, id);
		}
		// 100 base samples and a fixed seed of 7 keep the sampled inputs the same from run to run,
		// so the thresholds below hold on each run.
		model.getSensitivityAnalysisSettings().putSetting(AnalysisMethodParameterInfo.RANDOM_METHOD_BASE_SAMPLE_SIZE, 100);
		model.getProbabilisticSettings().setSeed(7);

		SimulationManager.getInstance().runAllSA(project, null, true);
		SimulationManager.getInstance().waitUntilIdle();

		CorrelationTable table = project.getPresentationModel().getFactory().createCorrelationTable(
				OutputReference.create(new ContextReference(null, null), "A"));
		project.getPresentationModel().getTablesModel().add(table);
		// The row indices are the analysed inputs, and exactly k and j are expected.
		List<?> inputs = table.getRowInfo().getIndices();
		assertEquals(inputs.toString(), 2, inputs.size());
		for (int row = 0; row < 2; row++) {
			double c = (Double) table.getOutput(row, 0);
			// Rows are matched by name, so the order of k and j is not relied on.
			if (inputs.get(row).toString().contains("k")) {
				// A depends on k alone, so a correlation above 0.9 in magnitude is expected for k
				// and one below 0.3 for j.
				assertTrue("k: " + c, Math.abs(c) > 0.9);
			} else {
				assertTrue("j: " + c, Math.abs(c) < 0.3);
			}
		}
	}
}
