package se.belbezo.math.common;

/**
 * Bounds on a number x, written as text such as "0<x", "1<=x", "x<5", "0<x<100" or
 * "0<x && x<3". The lower bound stands left of x, the upper bound right of it.
 */
public class BoundaryConditions {
	private final String text;
	private Double lowerValue;
	private String leftOperand;
	private Double upperValue;
	private String rightOperand;

	/**
	 * @throws IllegalArgumentException when the text is not of the forms above
	 */
	public BoundaryConditions(final String text) {
		this.text = text;
		for (final String part : text.replace(" ", "").split("&&")) {
			final int x = part.indexOf('x');
			if (x < 0) {
				throw new IllegalArgumentException("No x in boundary condition: " + text);
			}
			if (x > 0) {
				final String left = part.substring(0, x);
				final int op = left.endsWith("<=") ? left.length() - 2 : left.length() - 1;
				leftOperand = left.substring(op);
				if (!leftOperand.equals("<") && !leftOperand.equals("<=")) {
					throw new IllegalArgumentException("Illegal boundary condition: " + text);
				}
				lowerValue = Double.valueOf(left.substring(0, op));
			}
			if (x < part.length() - 1) {
				final String right = part.substring(x + 1);
				final int op = right.startsWith("<=") ? 2 : 1;
				rightOperand = right.substring(0, op);
				if (!rightOperand.equals("<") && !rightOperand.equals("<=")) {
					throw new IllegalArgumentException("Illegal boundary condition: " + text);
				}
				upperValue = Double.valueOf(right.substring(op));
			}
		}
	}

	public Double getLowerValue() {
		return lowerValue;
	}

	/** "&lt;" or "&lt;=", or null without lower bound. */
	public String getLeftOperand() {
		return leftOperand;
	}

	public Double getUpperValue() {
		return upperValue;
	}

	/** "&lt;" or "&lt;=", or null without upper bound. */
	public String getRightOperand() {
		return rightOperand;
	}

	/** Throws an IllegalArgumentException for a value outside the bounds, as the validators expect. */
	public boolean test(final Number value) {
		if (!matches(value)) {
			throw new IllegalArgumentException(value + " does not meet " + text);
		}
		return true;
	}

	/** False for null. */
	public boolean matches(final Number value) {
		if (value == null) {
			return false;
		}
		final double v = value.doubleValue();
		if (lowerValue != null && ("<".equals(leftOperand) ? !(lowerValue < v) : !(lowerValue <= v))) {
			return false;
		}
		if (upperValue != null && ("<".equals(rightOperand) ? !(v < upperValue) : !(v <= upperValue))) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return text;
	}
}
