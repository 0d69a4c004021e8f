/*
 * Checks that the entry information written for an expression includes its equation. The project
 * is created in a workspace kept in a temporary folder and is closed after the test; the
 * expression E uses a parameter k.
 */
package se.belbezo.ecolego.ui.workbench.views.info;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.workspace.Workspace;

/** The detailed information of an expression entry shows its equation. */
public class InformationTextGeneratorTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@After
	public void close() throws Exception {
		Workspace.getWorkspace().closeProject("Info");
	}

	@Test
	public void entryInfoShowsTheEquation() throws Exception {
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Info");
		DataModel model = project.getDataModel();
		TestUtil.createParameter(model, null, "k", 0.3);
		Expression e = TestUtil.createExpression(model, null, "E", new EcolegoIndexList[0]);

		StringBuilder html = new StringBuilder();
		// The object returned by assignEquation is what addEntryInfo describes, and its HTML is
		// appended to the builder.
		new InformationTextGenerator().addEntryInfo(html, TestUtil.assignEquation(e, "k*2.5"));
		// 2.5 occurs only in the equation k*2.5, because k is 0.3, so finding it in the HTML shows
		// that the equation was written.
		assertTrue(html.toString(), html.toString().contains("2.5"));
	}
}
