package se.belbezo.facilialib.gui.component;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;

import se.belbezo.facilialib.gui.util.DocumentAdapter;

/**
 * A text field for a number between a minimum and a maximum (both inclusive). The value is the
 * number in range the text holds, and <code>null</code> while the text is empty or not a number
 * in range. While the text is not a number in range the field is marked and the property
 * "validity" is false. Each change fires "value" and "validity".
 */
abstract class AbstractBoundedTextField<N extends Number & Comparable<N>> extends JTextField {
	private static final long serialVersionUID = 1L;
	private static final Color INVALID = new Color(255, 200, 200);

	private N min;
	private N max;
	private boolean valid = true;
	private boolean updating;

	AbstractBoundedTextField(N min, N max) {
		this.min = min;
		this.max = max;
		getDocument().addDocumentListener(new DocumentAdapter() {
			@Override
			public void handleChange(DocumentEvent e) {
				if (!updating) {
					parse();
				}
			}
		});
	}

	/** Parses the text, or throws NumberFormatException. */
	abstract N parse(String text);

	private void parse() {
		setValid(currentValue() != null || getText().trim().length() == 0);
		firePropertyChange("value", null, getValue());
	}

	/** The number in the text now, or null (other document listeners may run before this field's). */
	private N currentValue() {
		String text = getText().trim();
		N parsed = null;
		if (text.length() > 0) {
			try {
				parsed = parse(text);
			} catch (NumberFormatException e) {
				parsed = null;
			}
		}
		boolean inRange = parsed != null && (min == null || parsed.compareTo(min) >= 0)
				&& (max == null || parsed.compareTo(max) <= 0);
		return inRange ? parsed : null;
	}

	private void setValid(boolean valid) {
		this.valid = valid;
		setBackground(valid ? UIManager.getColor("TextField.background") : INVALID);
		firePropertyChange("validity", null, (Object) valid);
	}

	/** Whether the text is empty or a number in range. */
	public boolean isValidValue() {
		return valid;
	}

	/** The number in the text, or <code>null</code> while there is none in range. */
	public N getValue() {
		return currentValue();
	}

	/** Shows the number; <code>null</code> empties the field. */
	public void setValue(N value) {
		updating = true;
		try {
			setText(value != null ? format(value) : "");
		} finally {
			updating = false;
		}
		parse();
	}

	String format(N value) {
		return value.toString();
	}

	public N getMinValue() {
		return min;
	}

	public void setMinValue(N min) {
		this.min = min;
		parse();
	}

	public N getMaxValue() {
		return max;
	}

	public void setMaxValue(N max) {
		this.max = max;
		parse();
	}
}
