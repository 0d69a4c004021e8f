/*
 * Stores the solution in one growable array per column: column 0 gets the time and column i + 1
 * gets state i, so every column grows by one entry per written row. Rows are never replaced,
 * because set only calls write. The getters return copies that are only as long as the current
 * size. open and close do nothing.
 */
package se.belbezo.math.ode;

/**
 * Keeps every written row in memory, without limit: column 0 holds the times, column i + 1
 * state i.
 */
public class ODENoLimitMemoryWriter implements ODEWriter {
	private final NoLimitDoubleArray[] columns;

	public ODENoLimitMemoryWriter(final int numberOfStates) {
		columns = new NoLimitDoubleArray[numberOfStates + 1];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new NoLimitDoubleArray();
		}
	}

	@Override
	public void write(final double time, final double... data) {
		// data may hold at most numberOfStates values. If it holds fewer, the later state columns
		// end up shorter than the time column.
		columns[0].add(time);
		for (int i = 0; i < data.length; i++) {
			columns[i + 1].add(data[i]);
		}
	}

	/** Adds a row; rows are never replaced here. */
	@Override
	public void set(final double time, final double... data) {
		write(time, data);
	}

	public double getLastTime() {
		// Throws IllegalStateException when no row has been written since construction or the last
		// clear.
		return columns[0].getLastValue();
	}

	public double[] getColumn(final int column) {
		return columns[column].toArray();
	}

	public void clear() {
		for (final NoLimitDoubleArray column : columns) {
			column.clear();
		}
	}

	@Override
	public double[] getTime() {
		return getColumn(0);
	}

	@Override
	public double[] getStates(final int i) {
		return getColumn(i + 1);
	}

	@Override
	public int getNumberOfStates() {
		return columns.length - 1;
	}

	@Override
	public int getNumberOfTimePoints() {
		return columns[0].size();
	}

	@Override
	public int getCapacity() {
		return Integer.MAX_VALUE;
	}

	@Override
	public void open() {
	}

	@Override
	public void close() {
	}
}
