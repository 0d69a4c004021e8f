/*
 * Checks that the relationship graph built for a transfer contains cells for its source and target
 * compartments and for the parameter its equation refers to. The model is given the project first.
 * updateWith then returns the graph for the transfer, and that graph is laid out before its cells
 * are looked up.
 */
package se.belbezo.ecolego.ui.workbench.views.relationships;

import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.workspace.Workspace;

/** The graph of a transfer holds its source, its target and the parameter its equation uses. */
public class RelationshipModelTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@After
	public void close() throws Exception {
		Workspace.getWorkspace().closeProject("Uses");
	}

	@Test
	public void transferShowsItsUsesAndUsers() throws Exception {
		// The workspace persistence is set to the temporary folder before the project is created,
		// and the Uses project is closed after the test.
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Uses");
		DataModel model = project.getDataModel();
		Compartment a = TestUtil.createCompartment(model, null, "A", new EcolegoIndexList[0]);
		Compartment b = TestUtil.createCompartment(model, null, "B", new EcolegoIndexList[0]);
		EcolegoParameter k = TestUtil.createParameter(model, null, "k", 0.3);
		Transfer t = TestUtil.createTransfer(model, "T", "A", "B");
		// The equation is just k, so k is linked to the transfer only through the equation, not as
		// one of its ends.
		TestUtil.assignEquation(t, "k");

		RelationshipModel relationships = new RelationshipModel();
		relationships.setProject(project);
		RelationshipGraph graph = relationships.updateWith(t);
		relationships.layout();
		assertNotNull(graph.getCell(a));
		assertNotNull(graph.getCell(b));
		assertNotNull(graph.getCell(k));
	}
}
