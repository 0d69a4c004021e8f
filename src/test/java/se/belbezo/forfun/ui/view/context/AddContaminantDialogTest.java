/*
 * Drives AddContaminantDialog through the Swing event thread and checks that the name typed into
 * it ends up on the material it was shown with, once with the owning DataModel and once with null.
 * Each test works in a workspace persisted to a fresh temporary folder. The project it creates is
 * closed afterwards so the next test can create it again.
 */
package se.belbezo.forfun.ui.view.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.workspace.Workspace;

/**
 * The dialog fills in the material passed to it (run under a display, e.g. xvfb-run).
 */
public class AddContaminantDialogTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private final AddContaminantDialog dialog = new AddContaminantDialog();

	@After
	public void close() throws Exception {
		Workspace.getWorkspace().closeProject("Contaminants");
	}

	@Test
	public void materialPassedWithoutModelIsFilledIn() throws Exception {
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		DataModel model = ((EcolegoProject) Workspace.getWorkspace().createProject("Contaminants")).getDataModel();
		IMaterial first = model.getFactory().createMaterial("Contaminant");
		IMaterial second = model.getFactory().createMaterial("Contaminant");
		first.setParent(model.getMaterialModel());
		second.setParent(model.getMaterialModel());
		showAndConfirm(model, first, "Cs");
		showAndConfirm(null, second, "Sr");
		assertEquals("Cs", first.getName());
		assertEquals("Sr", second.getName());
	}

	private void showAndConfirm(final DataModel model, final IMaterial material, final String name) throws Exception {
		final CountDownLatch closed = new CountDownLatch(1);
		// invokeLater is used because showDialog runs on the event thread and the latch counts
		// down only once it returns; this thread stays free to fill in and confirm the dialog.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				dialog.showDialog(model, material);
				closed.countDown();
			}
		});
		// At most 100 polls of 100 ms, about 10 seconds; if the dialog never shows, the await
		// below fails.
		for (int wait = 0; wait < 100 && !dialog.getDialog().isVisible(); wait++)
			Thread.sleep(100);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				dialog.nameTF.setText(name);
				dialog.confirm();
			}
		});
		assertTrue(closed.await(10, TimeUnit.SECONDS));
	}
}
