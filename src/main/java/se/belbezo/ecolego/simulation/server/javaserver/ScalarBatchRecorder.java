/*
 * Records time and value pairs in parallel arrays that grow as needed, and answers queries by
 * linear interpolation between neighbouring samples, returning the first or last value outside the
 * recorded range. A cursor keeps the last interval found, so nearby lookups scan only a few steps.
 */
package se.belbezo.ecolego.simulation.server.javaserver;

/**
 * Generic class for recording of a set of scalar values
 */
public class ScalarBatchRecorder {
	private static final int INITIAL_CAPACITY = 500;
	private double[] times;
	private double[] values;
	private int size;
	private int cursor;
	private final double threshold;
	private double lastTime;

	public ScalarBatchRecorder() {
		// The default threshold is the float spacing at 1, so points closer than that in time are
		// dropped.
		this(Math.ulp(1F));
	}

	public ScalarBatchRecorder(double threshold) {
		size = 0;
		this.threshold = threshold;
		times = new double[INITIAL_CAPACITY];
		values = new double[INITIAL_CAPACITY];
		init();
	}

	public final void init() {
		cursor = 1;
	}

	public void clear() {
		this.size = 0;
		cursor = 1;
	}

	public final double get(double time) {
		int j = cursor;
		// Search backward
		double[] value = this.values;
		double[] localTime = this.times;

		// Assumes times were added in increasing order.
		while (j >= 1 && time < localTime[j - 1]) {
			j--;
		}
		if (j == 0) {
			return value[0];
		}
		// Search forward
		while (j < size && time > localTime[j]) {
			j++;
		}
		if (j == size) {
			return value[size - 1];
		}

		// time In the middle
		double t0 = localTime[j - 1];
		double v0 = value[j - 1];
		double t1 = localTime[j];
		double v1 = value[j];

		cursor = j;
		// Times 0 and 2 with values 10 and 20 at time 0.5 give k 0.25, then 12.5.
		double k = (time - t0) / (t1 - t0);
		k = k * (v1 - v0) + v0;
		return k;
	}

	public final void add(double time, double states) {
		// A point is dropped when it lies within the threshold of the last recorded time.
		if ((size == 0) || (threshold == 0) || (Math.abs(time - lastTime) > threshold)) {
			if (size >= times.length) {
				// A full array of 500 grows to 751.
				int newCapacity = 3 * size / 2 + 1;
				double[] newTimes = new double[newCapacity];
				System.arraycopy(times, 0, newTimes, 0, times.length);
				times = newTimes;
				double[] newValues = new double[newCapacity];
				System.arraycopy(values, 0, newValues, 0, values.length);
				values = newValues;
			}
			times[size] = time;
			values[size] = states;
			size++;
			lastTime = time;
		}
	}

	public final int getNumberOfTimePoints() {
		return size;
	}
}
