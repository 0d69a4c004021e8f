/*
 * Shows the series dialog and uses a Swing timer to close it through a window closing event once
 * it is visible, then expects showDialog to return null.
 */
package se.belbezo.ecolego.ui.component;

import static org.junit.Assert.assertNull;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.Timer;

import org.junit.Test;

import se.belbezo.ecolego.domain.util.LinearTimeSeries;

/** Closing the series dialog with the window's close button counts as cancel. */
public class EditSeriesDialogTest {

	@Test(timeout = 30000)
	public void closingTheWindowReturnsNull() throws Exception {
		final EditSeriesDialog dialog = new EditSeriesDialog();
		// The timer polls every 50 ms because showDialog returns only after the dialog has closed,
		// so the test thread cannot close it itself.
		final Timer closer = new Timer(50, null);
		closer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (dialog.isShowing()) {
					// Stopping first keeps a later tick from sending a second closing event.
					closer.stop();
					dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
				}
			}
		});
		closer.start();
		assertNull(dialog.showDialog(new LinearTimeSeries()));
	}
}
