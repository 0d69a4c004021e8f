/*
 * Opens the subsystem chooser for a new project's data model, closes it with a window closing
 * event sent from a Swing timer, and expects showDialog to return null. The test holds no
 * reference to the dialog, so the timer finds it by scanning all windows for a showing
 * ChooseSubSystemDialog.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import static org.junit.Assert.assertNull;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.facilialib.domain.workspace.Workspace;

/** Closing the subsystem chooser with the window's close button counts as cancel. */
public class ChooseSubSystemDialogTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test(timeout = 60000)
	public void closingTheWindowReturnsNull() throws Exception {
		Initializer.init();
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		DataModel model = ((EcolegoProject) Workspace.getWorkspace().createProject("Sub")).getDataModel();
		// Polls every 50 ms because showDialog returns only after the dialog has closed, and the
		// timer keeps firing while the test thread waits.
		final Timer closer = new Timer(50, null);
		closer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window w : Window.getWindows()) {
					if (w instanceof ChooseSubSystemDialog && w.isShowing()) {
						// Stopped before closing so that a later tick cannot send a second closing
						// event.
						closer.stop();
						// WINDOW_CLOSING is the event the title bar's close button produces, which
						// differs from pressing a cancel button.
						w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
					}
				}
			}
		});
		closer.start();
		assertNull(ChooseSubSystemDialog.showDialog("Choose", model));
		// The shared workspace keeps the project until it is closed by its name.
		Workspace.getWorkspace().closeProject("Sub");
	}
}
