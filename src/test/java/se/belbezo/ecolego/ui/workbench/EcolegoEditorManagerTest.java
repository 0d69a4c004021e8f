/*
 * Sets up a workspace stored in a temporary folder, creates a project with a correlation time
 * chart, and checks that creating and then editing that chart through the editor manager leaves no
 * current editor.
 */
package se.belbezo.ecolego.ui.workbench;

import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.CorrelationTimeChart;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.facilialib.domain.workspace.Workspace;

/** Without the analysis toolbox a correlation chart has no editor: creating or editing one does nothing. */
public class EcolegoEditorManagerTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void objectWithoutEditorIsIgnored() throws Exception {
		Initializer.init();
		// Persistence points at the temporary folder, so the project created next is stored there
		// and removed with the folder.
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		PresentationModel pm = ((EcolegoProject) Workspace.getWorkspace().createProject("Ed")).getPresentationModel();
		CorrelationTimeChart chart = pm.getFactory().createCorrelationTimeChart("C");
		EcolegoEditorManager manager = new EcolegoEditorManager();
		manager.createValue(pm, chart);
		manager.editValue(pm, chart);
		assertNull(manager.getCurrentEditor());
		// The workspace is shared through getWorkspace, so the project is closed by the name it
		// was created with.
		Workspace.getWorkspace().closeProject("Ed");
	}
}
