/*
 * Plugs integer parsing into the bounded text field base and adds int overloads that box their
 * argument for the base setters; the no-argument form allows the whole int range.
 */
package se.belbezo.facilialib.gui.component;

/**
 * A text field for an integer within bounds; see {@link AbstractBoundedTextField}.
 */
public class BoundedIntegerTextField extends AbstractBoundedTextField<Integer> {
	private static final long serialVersionUID = 1L;

	public BoundedIntegerTextField() {
		this(Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	public BoundedIntegerTextField(int min, int max) {
		super(min, max);
	}

	@Override
	Integer parse(String text) {
		// Integer.valueOf throws NumberFormatException for text that is no decimal int, such as
		// "1.5" or "2147483648".
		return Integer.valueOf(text);
	}

	public void setValue(int value) {
		setValue(Integer.valueOf(value));
	}

	public void setMinValue(int min) {
		setMinValue(Integer.valueOf(min));
	}

	public void setMaxValue(int max) {
		setMaxValue(Integer.valueOf(max));
	}
}
