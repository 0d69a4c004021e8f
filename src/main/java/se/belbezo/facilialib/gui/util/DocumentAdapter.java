package se.belbezo.facilialib.gui.util;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A document listener that reports every kind of document change to {@link #handleChange}.
 */
public abstract class DocumentAdapter implements DocumentListener {

	public abstract void handleChange(DocumentEvent e);

	public void insertUpdate(DocumentEvent e) {
		handleChange(e);
	}

	public void removeUpdate(DocumentEvent e) {
		handleChange(e);
	}

	public void changedUpdate(DocumentEvent e) {
		handleChange(e);
	}
}
