package se.belbezo.newdb.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseProject;
import se.belbezo.newdb.domain.DatabaseReview;
import se.belbezo.newdb.domain.DatabaseTag;
import se.belbezo.newdb.domain.DatabaseUser;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.domain.ReviewSearchListModel;
import se.belbezo.newdb.domain.sql.BelbezoDatabase;
import se.belbezo.newdb.gui.editors.parameters.DatabaseDefinitionEditor;
import se.belbezo.newdb.gui.view.history.DatabaseHistoryView;
import se.belbezo.newdb.gui.view.review.DatabaseReviewInstancePanel;

/**
 * A user (not an administrator) logs in to an embedded Derby database and works in the database
 * editor, as DatabaseInitializer opens it (run under a display, e.g. xvfb-run).
 */
public class DatabaseWorkbenchTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String url;

	private BelbezoDatabase db;

	private DatabaseProject project;

	private DatabaseUser bob;

	@Before
	public void connect() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		EcolegoDefaults.install();
		url = "jdbc:derby:" + new File(folder.getRoot(), "db").getAbsolutePath();
		db = BelbezoDatabase.getDatabase();
		db.connect(url + ";create=true", "", "");
		project = db.addProject("Project", "");
		bob = db.addUser("bob", "secret", "Bob", "", "", false);
		db.addUserToProject(bob, project, db.getRoleCache().getById(1));
	}

	@After
	public void disconnect() throws Exception {
		if (db == null)
			return; // no display
		if (Workbench.getFrame() != null)
			Workbench.getFrame().dispose();
		db.disconnect();
		try {
			DriverManager.getConnection(url + ";shutdown=true");
		} catch (SQLException e) {
			// Derby reports a successful shutdown as an exception.
		}
	}

	/** Logs bob in and opens the database editor, as DatabaseInitializer does. */
	private void openWorkbench() throws Exception {
		assertTrue(DefaultDatabaseModel.getModel().login("bob", "secret"));
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				DatabaseWorkbench.getWorkbench();
			}
		});
	}

	@Test
	public void opensForAUser() throws Exception {
		openWorkbench();
		assertTrue(Workbench.getFrame().isShowing());
		assertTrue(Workbench.getEditorManager().getEditor(new DatabaseDefinition()) instanceof DatabaseDefinitionEditor);
	}

	@Test
	public void historyShowsEachEntryOnceWhenShownAgain() throws Exception {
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
	}

	/**
	 * An operator requests a review of an instance whose earlier review is closed; the reviews shown
	 * (and so the review the Review Comments are linked to) start with the new review.
	 */
	@Test
	public void reviewsFollowTheNewReview() throws Exception {
		DatabaseUser eve = db.addUser("eve", "secret", "Eve", "", "", false);
		db.addUserToProject(eve, project, db.getRoleCache().getById(2));
		final DatabaseInstance instance = db.addInstance(db.addDefinition(bob, project, "k_d", null, null, new HashMap<String, Object>()),
				GUID.create(), Collections.<DatabaseTag> emptyList(), bob);
		DatabaseInstance[] instances = { instance };
		db.returnFromRevision(db.sendToRevision(instances, bob, eve).toArray(new DatabaseReview[0]), eve); // an earlier, closed review
		db.draft(instances, bob);
		openWorkbench();
		final DatabaseReviewInstancePanel panel = new DatabaseReviewInstancePanel(DefaultDatabaseModel.getModel());
		panel.searchInstances();
		ReviewSearchListModel reviews = DefaultDatabaseModel.getModel().getReviewSearchResults();
		reviews.searchReviews(instance); // as a selection in the Quality control view does
		Thread.sleep(1000); // instances and reviews are read off the event thread
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				panel.setSelectedInstances(Collections.singletonList(instance));
				panel.getActionMap().get("request-review").actionPerformed(null);
			}
		});
		JOptionPane chooseReviewer = null;
		for (int i = 0; chooseReviewer == null && i < 100; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
					chooseReviewer = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
		}
		final JOptionPane pane = chooseReviewer;
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				pane.setValue(JOptionPane.OK_OPTION);
			}
		});
		Thread.sleep(1000);
		assertEquals(2, reviews.getSize());
		assertEquals(db.getCurrentReview(instance).getId(), reviews.getElementAt(0).getId());
	}
}
