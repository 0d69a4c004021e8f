/*
 * Checks what the add-contaminant dialog returns when its controls are driven from the event
 * thread. The class setup unpacks the radionuclide database from lib/database.zip into a temporary
 * directory and connects to it once for all tests. Each test builds a fresh project in a temporary
 * home with createModel and drives the dialog through show, which opens it without blocking the
 * test thread. The project is closed again after every test.
 */
package se.belbezo.player.ui.view.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.db.RadionuclideDatabase;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.MaterialModel;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.util.ZipUtil;

/**
 * The add-contaminant dialog returns the contaminant shown when OK is pressed (run under a
 * display, e.g. xvfb-run).
 */
public class AddContaminantDialogTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
		File dir = Files.createTempDirectory("nuclides").toFile();
		// The database is unzipped to a fresh temporary directory, so each run connects to an
		// unchanged copy rather than to files in lib.
		ZipUtil.unzip(new File("lib", "database.zip"), dir);
		RadionuclideDatabase.getInstance().connect("jdbc:derby:" + new File(dir, "nuclides").getAbsolutePath());
	}

	@AfterClass
	public static void disconnect() throws Exception {
		RadionuclideDatabase.getInstance().disconnect();
	}

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/**
	 * Both showings within one test use this same dialog object, which is why text typed during a
	 * cancelled showing can still be present when the dialog is shown again.
	 */
	private final AddContaminantDialog dialog = AddContaminantDialog.getInstance();

	@After
	public void close() throws Exception {
		// createModel creates a project with this name in every test, so it is closed here to keep
		// the next test's createProject from meeting it.
		Workspace.getWorkspace().closeProject("Contaminants");
	}

	@Test
	public void nameLeftFromACancelledShowingIsAdded() throws Exception {
		MaterialModel model = createModel();
		// The cancelled showing must return null. It also leaves "Tracer" in the name field, and
		// the second showing presses OK without typing anything.
		assertNull(show(model, new Runnable() {
			public void run() {
				dialog.categoryCB.setSelectedItem(IMaterial.CATEGORY_GENERIC);
				dialog.nameTF.setText("Tracer");
				dialog.cancel();
			}
		}));
		assertEquals("Tracer", show(model, new Runnable() {
			public void run() {
				clickOk();
			}
		}).getName());
	}

	@Test
	public void radionuclideChosenAfterANameIsAdded() throws Exception {
		MaterialModel model = createModel();
		IMaterial material = show(model, new Runnable() {
			public void run() {
				dialog.categoryCB.setSelectedItem(IMaterial.CATEGORY_GENERIC);
				dialog.nameTF.setText("Tracer");
				// The category is switched to radionuclide after a name has been typed, and the
				// result must still be a nuclide.
				dialog.categoryCB.setSelectedItem(IMaterial.CATEGORY_RADIONUCLIDE);
				clickOk();
			}
		});
		assertTrue(material instanceof INuclide);
	}

	private MaterialModel createModel() throws Exception {
		// The workspace is pointed at this test's temporary folder before the project is created,
		// so project files do not outlive the test.
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Contaminants");
		return project.getDataModel().getMaterialModel();
	}

	/** Presses OK, or cancels when OK is disabled. */
	private void clickOk() {
		JButton ok = dialog.confirmP.getOkButton();
		// A disabled OK button leads to a cancel, so showDialog returns null and the assertion
		// fails instead of the dialog staying open until the latch times out.
		if (ok.isEnabled())
			ok.doClick();
		else
			dialog.cancel();
	}

	/** Shows the dialog, waits for the isotopes of the first element, then runs the user's steps. */
	private IMaterial show(final MaterialModel model, Runnable user) throws Exception {
		// A one-element array lets the event-thread runnable hand back its result, because an
		// anonymous class can only capture final locals.
		final IMaterial[] result = new IMaterial[1];
		final CountDownLatch closed = new CountDownLatch(1);
		// showDialog does not return until the dialog closes, so it is started with invokeLater
		// and the latch marks its return.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				result[0] = dialog.showDialog(model);
				closed.countDown();
			}
		});
		// Polls for at most 100 × 100 ms = 10 s until the dialog is visible and the isotope list
		// has been filled. If the wait runs out, the steps run anyway.
		for (int wait = 0; wait < 100 && (!dialog.dialog.isVisible() || dialog.isotopeModel.getSize() == 0); wait++)
			Thread.sleep(100);
		// The user's steps run on the event thread and close the dialog, either by cancel or by
		// OK.
		EventQueue.invokeAndWait(user);
		// If the dialog has not closed within 10 s, the test fails here instead of returning a
		// stale result.
		assertTrue(closed.await(10, TimeUnit.SECONDS));
		return result[0];
	}
}
