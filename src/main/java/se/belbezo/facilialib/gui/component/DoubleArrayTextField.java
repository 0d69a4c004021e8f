package se.belbezo.facilialib.gui.component;

import javax.swing.JTextField;

/**
 * A text field for a list of real numbers separated by commas, semicolons or white space.
 */
public class DoubleArrayTextField extends JTextField {
	private static final long serialVersionUID = 1L;

	/** The numbers, or <code>null</code> when a part is not a number. */
	public double[] getValue() {
		String text = getText().trim();
		if (text.length() == 0) {
			return new double[0];
		}
		String[] parts = text.split("[,;\\s]+");
		double[] values = new double[parts.length];
		try {
			for (int i = 0; i < parts.length; i++) {
				values[i] = Double.parseDouble(parts[i]);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return values;
	}

	public void setValue(double[] values) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				sb.append(i > 0 ? ", " : "").append(values[i]);
			}
		}
		setText(sb.toString());
	}
}
