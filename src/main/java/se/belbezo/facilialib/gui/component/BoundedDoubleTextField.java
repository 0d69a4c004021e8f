package se.belbezo.facilialib.gui.component;

/**
 * A text field for a real number within bounds; see {@link AbstractBoundedTextField}.
 */
public class BoundedDoubleTextField extends AbstractBoundedTextField<Double> {
	private static final long serialVersionUID = 1L;

	public BoundedDoubleTextField() {
		this(-Double.MAX_VALUE, Double.MAX_VALUE);
	}

	public BoundedDoubleTextField(double min, double max) {
		super(min, max);
	}

	@Override
	Double parse(String text) {
		double d = Double.parseDouble(text);
		if (Double.isNaN(d)) {
			throw new NumberFormatException(text);
		}
		return d;
	}

	public void setValue(double value) {
		setValue(Double.valueOf(value));
	}

	/** The value, or NaN when there is none. */
	public double getDouble() {
		Double v = getValue();
		return v != null ? v : Double.NaN;
	}

	public void setMinValue(double min) {
		setMinValue(Double.valueOf(min));
	}

	public void setMaxValue(double max) {
		setMaxValue(Double.valueOf(max));
	}
}
