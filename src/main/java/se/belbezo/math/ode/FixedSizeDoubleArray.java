package se.belbezo.math.ode;

/**
 * Ring buffer holding at most a fixed number of doubles: once full, each add drops the oldest
 * value. Indices count from the oldest value held.
 */
public class FixedSizeDoubleArray {
	private final double[] values;
	private int start;
	private int count;

	public FixedSizeDoubleArray(final int capacity) {
		values = new double[capacity];
	}

	public void add(final double value) {
		if (count < values.length) {
			values[(start + count) % values.length] = value;
			count++;
		} else {
			values[start] = value;
			start = (start + 1) % values.length;
		}
	}

	/** Replaces the newest value; adds when empty. */
	public void set(final double value) {
		if (count == 0) {
			add(value);
		} else {
			values[(start + count - 1) % values.length] = value;
		}
	}

	public double get(final int i) {
		if (i < 0 || i >= count) {
			throw new IndexOutOfBoundsException("Index " + i + ", size " + count);
		}
		return values[(start + i) % values.length];
	}

	public void removeLastValue() {
		if (count > 0) {
			count--;
		}
	}

	public void clear() {
		start = 0;
		count = 0;
	}

	/** Number of values held. */
	public int size() {
		return count;
	}

	/** Number of values held, at most the capacity. */
	public int getNumberOfAddedValues() {
		return count;
	}

	/** The values held, oldest first. */
	public double[] toArray() {
		final double[] a = new double[count];
		for (int i = 0; i < count; i++) {
			a[i] = values[(start + i) % values.length];
		}
		return a;
	}
}
