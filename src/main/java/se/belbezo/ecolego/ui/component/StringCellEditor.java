package se.belbezo.ecolego.ui.component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Edits text cells in a plain text field; editing starts on a double click.
 */
public class StringCellEditor extends DefaultCellEditor {
	private static final long serialVersionUID = 1L;

	public StringCellEditor() {
		super(new JTextField());
		setClickCountToStart(2);
	}
}
