/*
 * Window listener that turns a request to close the window into a cancel of the confirmable it was
 * built with.
 */
package se.belbezo.facilialib.gui.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import se.belbezo.facilialib.gui.component.IConfirmable;

/**
 * Closing the window cancels the confirmable.
 */
public class ConfirmableWindowListener extends WindowAdapter {
	private final IConfirmable confirmable;

	public ConfirmableWindowListener(IConfirmable confirmable) {
		this.confirmable = confirmable;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// Only closing is handled; other window events fall through to the adapter's empty
		// methods.
		confirmable.cancel();
	}
}
