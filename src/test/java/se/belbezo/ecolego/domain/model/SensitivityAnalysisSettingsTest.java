/*
 * Builds a project in a temporary folder, gives three parameters a uniform distribution and marks
 * each for sensitivity analysis, then places them in two named groups and checks the group rank
 * reported for each parameter. Each test points the workspace persistence at the rule's folder
 * before creating the project, and the @After hook closes the project by name.
 */
package se.belbezo.ecolego.domain.model;

import static org.junit.Assert.assertArrayEquals;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.workspace.Workspace;

/**
 * Group ranks follow the parameters: the two parameters of one group share a rank and the third,
 * alone in the group created first, gets its own.
 */
public class SensitivityAnalysisSettingsTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@After
	public void close() throws Exception {
		Workspace.getWorkspace().closeProject("Groups");
	}

	@Test
	public void groupRanksFollowTheParameters() throws Exception {
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		DataModel model = ((EcolegoProject) Workspace.getWorkspace().createProject("Groups")).getDataModel();
		SensitivityAnalysisSettings settings = model.getSensitivityAnalysisSettings();
		for (String id : new String[] { "p1", "p2", "p3" }) {
			EcolegoParameter p = TestUtil.createParameter(model, null, id, new EcolegoIndexList[0]);
			// The value 0.3 lies inside the distribution's range of 0.1 to 0.5.
			TestUtil.assignValue(p, 0.3, "Unif(0.1, 0.5)");
			TestUtil.setSensitivity(model, id);
		}
		// g0 gets its member before g1 does, so g0 is the first group made here.
		settings.getGroupModel().addElement("g0", model.getFinder().getInventoryReference("p2"));
		settings.getGroupModel().addElement("g1", model.getFinder().getInventoryReference("p1"));
		settings.getGroupModel().addElement("g1", model.getFinder().getInventoryReference("p3"));

		// Ranks are listed in parameter order p1, p2, p3: g0 holds only p2, so p2 gets rank 0,
		// while p1 and p3 both sit in g1 and share rank 1.
		assertArrayEquals(new int[] { 1, 0, 1 }, settings.getGrps());
	}
}
