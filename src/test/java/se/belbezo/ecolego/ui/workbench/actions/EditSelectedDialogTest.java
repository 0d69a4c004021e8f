/*
 * Creates a project with a two-entry index list N and a scalar expression E, reads E into the
 * dimension panel of the multi-edit dialog, and picks the second dimension entry without choosing
 * an index list. The panel must then still report one index list for E.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.workspace.Workspace;

/** A scalar expression given one dimension, with no index list picked, gets one index list. */
public class EditSelectedDialogTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void dimensionChangeAloneIsApplied() throws Exception {
		Initializer.init();
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		DataModel model = ((EcolegoProject) Workspace.getWorkspace().createProject("Dim")).getDataModel();
		TestUtil.createIndexList(model, "N", "a", "b");
		IDataObject e = TestUtil.createScalarExpression(model, null, "E");
		// The panel is created and used on its own, without its enclosing dialog.
		EditSelectedDialog.DimensionPanel panel = new EditSelectedDialog.DimensionPanel();
		panel.readValues(Arrays.asList(e), model);
		// Selecting index 1 is the only change made; no index list is picked afterwards, so the
		// panel must supply one itself.
		panel.dimensionCB.setSelectedIndex(1);
		assertEquals(1, panel.getIndexLists().length);
		Workspace.getWorkspace().closeProject("Dim");
	}
}
