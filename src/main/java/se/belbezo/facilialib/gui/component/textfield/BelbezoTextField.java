package se.belbezo.facilialib.gui.component.textfield;

import javax.swing.JTextField;

/**
 * The library's text field; the base of its specialised fields.
 */
public class BelbezoTextField extends JTextField {

	public BelbezoTextField() {
		super();
	}

	public BelbezoTextField(int columns) {
		super(columns);
	}

	public BelbezoTextField(String text) {
		super(text);
	}
}
