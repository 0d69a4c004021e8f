package se.belbezo.ecolego.presentation.model;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.IndexTable;
import se.belbezo.facilialib.domain.workspace.Workspace;

public class PresentationObjectFactoryTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@After
	public void close() throws Exception {
		Workspace.getWorkspace().closeProject("Factory");
	}

	/** A null reference gives one blank column in an index table. */
	@Test
	public void indexTableWithNullReference() throws Exception {
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Factory");
		// The cast selects the createIndexTable overload whose second parameter is an
		// OutputReference for the null argument.
		IndexTable table = project.getPresentationModel().getFactory().createIndexTable("I", (OutputReference) null);
		// Exactly one column is expected even though no output was given.
		assertEquals(1, table.getColumnCount());
	}
}
