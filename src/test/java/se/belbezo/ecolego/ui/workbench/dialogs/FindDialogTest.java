/*
 * Creates a compartment marked not editable, adds it directly to the find dialog's result list,
 * and reads the results table to check that its Locked column shows true.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import static org.junit.Assert.assertEquals;

import javax.swing.table.TableModel;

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

/** A result that is not editable shows as locked in the search results. */
public class FindDialogTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void notEditableResultShowsLocked() throws Exception {
		Initializer.init();
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		DataModel model = ((EcolegoProject) Workspace.getWorkspace().createProject("Find")).getDataModel();
		Compartment c = TestUtil.createCompartment(model, null, "C");
		c.setEditable(false);
		FindDialog dialog = new FindDialog();
		// The result is added to searchResults without running a search, and the table model then
		// shows it as row 0.
		dialog.searchResults.add(c);
		TableModel table = dialog.searchResultsT.getModel();
		// The column is looked up by its header name rather than a fixed index, so adding or
		// moving columns does not break the test.
		int locked = -1;
		for (int i = 0; i < table.getColumnCount(); i++) {
			if ("Locked".equals(table.getColumnName(i)))
				locked = i;
		}
		assertEquals(Boolean.TRUE, table.getValueAt(0, locked));
		// The shared workspace keeps the project until it is closed by its name.
		Workspace.getWorkspace().closeProject("Find");
	}
}
