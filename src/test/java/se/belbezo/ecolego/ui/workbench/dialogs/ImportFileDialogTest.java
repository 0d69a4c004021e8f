/*
 * Shows the import file picker with one entry, selects that entry, closes the window from a Swing
 * timer, and checks that no file counts as selected afterwards.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import static org.junit.Assert.assertNull;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Collections;

import javax.swing.Timer;

import org.junit.Test;

/** Closing the file picker with the window's close button drops the selection, as cancel does. */
public class ImportFileDialogTest {

	@Test(timeout = 30000)
	public void closingTheWindowSelectsNoFile() throws Exception {
		final ImportFileDialog dialog = new ImportFileDialog(null);
		final Timer closer = new Timer(50, null);
		closer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (dialog.isShowing()) {
					closer.stop();
					// Selecting first means the null result shows that closing drops a selection
					// that was made, not merely that nothing was chosen.
					dialog.list.setSelectedIndex(0);
					dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
				}
			}
		});
		closer.start();
		dialog.showDialog(Collections.singletonMap("Model", new File("model.xml")), "Import");
		assertNull(dialog.getSelectedFile());
	}
}
