/*
 * Checks the round trip between a model parameter and an instance stored in a parameter database.
 * The test creates a database in a temporary folder and adds a user with role 1. It logs that user
 * in, exports parameter k at 3.5, and then sets k locally to 1.0. Through the dialog's panel it
 * then lists the instances, selects the first one and runs the import action, which must bring k
 * back to 3.5. Teardown closes the project and the workbench frame, disconnects, and shuts down
 * the database.
 */
package se.belbezo.player.ui.view.parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.jdesktop.swingx.JXList;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.workbench.SelectionManager;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.newdb.domain.DatabaseProject;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.domain.sql.BelbezoDatabase;

/**
 * Behind the licence: with a user logged in to the parameter database, the player's database
 * dialog lists the instance exported from the parameter, and its import gives the parameter back
 * the value stored there (run under a display, e.g. xvfb-run).
 */
public class DatabaseDialogTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/**
	 * The URL is set by the test so that teardown can send the shutdown request to the same
	 * database.
	 */
	private String url;

	@After
	public void close() throws Exception {
		Workspace.getWorkspace().closeProject("Lookup");
		Workbench.getFrame().dispose();
		BelbezoDatabase.getDatabase().disconnect();
		try {
			// Appending shutdown=true stops the embedded database at this path and releases its
			// files before the temporary folder is deleted.
			DriverManager.getConnection(url + ";shutdown=true");
		} catch (SQLException e) {
			// Derby reports a successful shutdown as an exception.
		}
	}

	@Test
	public void takesTheValueOfTheFoundInstance() throws Exception {
		url = "jdbc:derby:" + new File(home.getRoot(), "db").getAbsolutePath();
		BelbezoDatabase db = BelbezoDatabase.getDatabase();
		// The create=true suffix makes the database at a new path on first connect. The user name
		// and password are passed as empty strings.
		db.connect(url + ";create=true", "", "");
		DatabaseProject dbProject = db.addProject("Project", "");
		db.addUserToProject(db.addUser("bob", "secret", "Bob", "", "", false), dbProject, db.getRoleCache().getById(1));
		// The export below works through this logged-in model, so the login must succeed first.
		assertTrue(DefaultDatabaseModel.getModel().login("bob", "secret"));
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		final EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Lookup");
		final EcolegoParameter k = TestUtil.createParameter(project.getDataModel(), null, "k", 3.5);
		EcolegoDatabaseUtil.exportInstance(DefaultDatabaseModel.getModel(), new InventoryReference(k), false, true, true);
		// Setting k to 1.0 after the export makes the import observable. Only a value read back
		// from the database can restore 3.5.
		TestUtil.assignValue(k, 1.0, null);

		new Workbench() {
			private static final long serialVersionUID = 1L;

			@Override
			protected SelectionManager createSelectionManager() {
				return new EcolegoSelectionManager();
			}
		};
		final DatabaseDialog dialog = new DatabaseDialog();
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				// The panel reads the values of k on the event thread.
				dialog.dbP.readValues(project.getDataModel(), k);
			}
		});
		final JXList instances = findList(dialog.dbP.getView());
		// The instance list may fill after readValues returns, so the test polls for at most 100 ×
		// 100 ms = 10 s until it holds an entry.
		for (int wait = 0; wait < 100 && instances.getElementCount() == 0; wait++)
			Thread.sleep(100);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				instances.setSelectedIndex(0);
				// The import action is called directly with a null event, on the event thread,
				// after the first instance has been selected.
				dialog.dbP.getActionMap().get("import").actionPerformed(null);
			}
		});
		// A tolerance of 0 demands exactly the exported 3.5.
		assertEquals(3.5, k.get().getValue(), 0);
	}

	/** The instance list, the first list in the dialog's panel. */
	private static JXList findList(Component component) {
		// This is a depth-first search. It returns the first JXList met in component order, or
		// null when the tree contains none.
		if (component instanceof JXList)
			return (JXList) component;
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents()) {
				JXList list = findList(child);
				if (list != null)
					return list;
			}
		return null;
	}
}
