package se.belbezo.facilialib.gui.workbench;

import java.awt.event.KeyEvent;

/**
 * Receives values and key strokes from an editing tool.
 */
public interface IValueReceiver {
	void valueReceived(Object source, Object value);

	void keyReceived(KeyEvent e);
}
