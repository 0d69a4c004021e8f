/*
 * Runs the connect action between two new compartments on the event thread, cancels the
 * CreateConnectionDialog it opens, and checks that the block model holds no transfer. A Swing
 * timer scans all windows every 50 ms for a showing CreateConnectionDialog and cancels it once;
 * the modal dialog's own event loop keeps dispatching timer events while invokeAndWait blocks.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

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

/** Connecting to a target asks for the transfer in a dialog; cancelling it creates no transfer. */
public class ConnectToActionTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test(timeout = 60000)
	public void cancelledDialogCreatesNoTransfer() throws Exception {
		Initializer.init();
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		DataModel model = ((EcolegoProject) Workspace.getWorkspace().createProject("Con")).getDataModel();
		final Compartment a = TestUtil.createCompartment(model, null, "A");
		final Compartment b = TestUtil.createCompartment(model, null, "B");
		// The test holds no reference to the dialog the action opens, so the timer has to find it
		// among all open windows.
		final Timer canceller = new Timer(50, null);
		canceller.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window w : Window.getWindows()) {
					if (w instanceof CreateConnectionDialog && w.isShowing()) {
						// Stopped before cancelling so that one dialog is cancelled only once.
						canceller.stop();
						((CreateConnectionDialog) w).cancel();
					}
				}
			}
		});
		canceller.start();
		// The finally stops the timer even if the action throws, so it cannot act on dialogs
		// opened by later tests.
		try {
			// On the event thread, as from the menu; the modal dialog keeps the timer running.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					new ConnectToAction(a, b).actionPerformed(null);
				}
			});
		} finally {
			canceller.stop();
		}
		// invokeAndWait returns only after actionPerformed has returned, so the transfers are
		// counted after the dialog has closed.
		assertEquals(0, model.getBlockModel().getTransfers().size());
		Workspace.getWorkspace().closeProject("Con");
	}
}
