/*
 * Checks that a search filter asking for locked objects matches a compartment whose editable flag
 * has been cleared, so locked in a search means not editable.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.workspace.Workspace;

/** Searching for locked objects finds an object that is not editable. */
public class SearchDataModelFilterTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void lockedCriterionMatchesNotEditableObject() throws Exception {
		Initializer.init();
		// Persistence points at the temporary folder, so the project created next is stored there
		// and removed with the folder.
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		DataModel model = ((EcolegoProject) Workspace.getWorkspace().createProject("Lock")).getDataModel();
		Compartment c = TestUtil.createCompartment(model, null, "C");
		c.setEditable(false);
		SearchDataModelFilter filter = new SearchDataModelFilter();
		// The setter takes a Boolean object, and TRUE asks for locked objects only.
		filter.setLocked(Boolean.TRUE);
		assertTrue(filter.matches(c));
		// The shared workspace keeps the project until it is closed by its name.
		Workspace.getWorkspace().closeProject("Lock");
	}
}
