/*
 * Supplies a Cancel button action. When the button sits inside a ProgressDialog, the action calls
 * cancel(true) on that dialog's worker; anywhere else it does nothing.
 */
package se.belbezo.newdb.gui.dialogs;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;

/**
 * Cancels the work of the progress dialog holding the button.
 */
@SuppressWarnings("serial")
public class CancelAction extends AbstractAction {

	public CancelAction() {
		super(Labels.CANCEL);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The window is found from the source component, so the action needs no reference to the
		// dialog.
		Window window = e.getSource() instanceof Component ? SwingUtilities.getWindowAncestor((Component) e.getSource()) : null;
		if (window instanceof ProgressDialog)
			((ProgressDialog) window).getWorker().cancel(true);
	}
}
