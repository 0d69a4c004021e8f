package se.belbezo.newdb.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseProject;
import se.belbezo.newdb.domain.DatabaseUser;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.domain.sql.BelbezoDatabase;
import se.belbezo.newdb.gui.editors.parameters.DatabaseDefinitionEditor;
import se.belbezo.newdb.gui.view.history.DatabaseHistoryView;

/**
 * A user (not an administrator) logs in to an embedded Derby database and the database editor
 * opens with its views, as DatabaseInitializer opens it (run under a display, e.g. xvfb-run).
 */
public class DatabaseWorkbenchTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void opensForAUser() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		EcolegoDefaults.install();
		String url = "jdbc:derby:" + new File(folder.getRoot(), "db").getAbsolutePath();
		BelbezoDatabase db = BelbezoDatabase.getDatabase();
		db.connect(url + ";create=true", "", "");
		try {
			DatabaseProject project = db.addProject("Project", "");
			db.addUserToProject(db.addUser("bob", "secret", "Bob", "", "", false), project, db.getRoleCache().getById(1));
			assertTrue(DefaultDatabaseModel.getModel().login("bob", "secret"));
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					DatabaseWorkbench.getWorkbench();
				}
			});
			assertTrue(Workbench.getFrame().isShowing());
			assertTrue(Workbench.getEditorManager().getEditor(new DatabaseDefinition()) instanceof DatabaseDefinitionEditor);
		} finally {
			if (Workbench.getFrame() != null)
				Workbench.getFrame().dispose();
			db.disconnect();
			try {
				DriverManager.getConnection(url + ";shutdown=true");
			} catch (SQLException e) {
				// Derby reports a successful shutdown as an exception.
			}
		}
	}

	@Test
	public void historyShowsEachEntryOnceWhenShownAgain() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		EcolegoDefaults.install();
		String url = "jdbc:derby:" + new File(folder.getRoot(), "db").getAbsolutePath();
		BelbezoDatabase db = BelbezoDatabase.getDatabase();
		db.connect(url + ";create=true", "", "");
		try {
			DatabaseProject project = db.addProject("Project", "");
			DatabaseUser bob = db.addUser("bob", "secret", "Bob", "", "", false);
			db.addUserToProject(bob, project, db.getRoleCache().getById(1));
			db.addDefinition(bob, project, "k_d", null, null, new HashMap<String, Object>());
			assertTrue(DefaultDatabaseModel.getModel().login("bob", "secret"));
			final DatabaseHistoryView view = new DatabaseHistoryView();
			JTable table = (JTable) ((JScrollPane) view.getViewComponent().getComponent(0)).getViewport().getView();
			for (int shown = 1; shown <= 2; shown++) { // as the workbench shows the tab, then again after another tab
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						view.notifyAboutToShow();
					}
				});
				Thread.sleep(1000); // the history is read off the event thread
				assertEquals(1, table.getRowCount());
			}
		} finally {
			db.disconnect();
			try {
				DriverManager.getConnection(url + ";shutdown=true");
			} catch (SQLException e) {
				// Derby reports a successful shutdown as an exception.
			}
		}
	}
}
