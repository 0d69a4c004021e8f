package se.belbezo.math.ode;

import java.util.Arrays;

/**
 * Growing array of doubles, used by generated model code to record values over time.
 */
public class NoLimitDoubleArray {
	private double[] values = new double[16];
	private int size;

	public void add(final double value) {
		if (size == values.length) {
			values = Arrays.copyOf(values, 2 * size);
		}
		values[size++] = value;
	}

	public double get(final int i) {
		return values[i];
	}

	/** The newest value; throws when empty. */
	public double getLastValue() {
		if (size == 0) {
			throw new IllegalStateException("No values have been added");
		}
		return values[size - 1];
	}

	public void clear() {
		size = 0;
	}

	public int size() {
		return size;
	}

	public double[] toArray() {
		return Arrays.copyOf(values, size);
	}
}
