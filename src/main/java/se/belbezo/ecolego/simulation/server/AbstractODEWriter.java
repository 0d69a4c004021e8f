/*
 * Buffers simulation output for a fixed number of time points, storing each saved sample's time in
 * times and handing its state values to the subclass's write(int, double[]) at a cursor slot that
 * wraps around at capacity. A save frequency thins the stored samples, and compress and decompress
 * convert between the full state vector and the optional list of required states. setMapping must
 * be called before a batch run, because it builds the batch-to-required index mapping and resets
 * the cursor, size and stored times.
 */
package se.belbezo.ecolego.simulation.server;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import se.belbezo.math.ode.FixedSizeDoubleArray;
import se.belbezo.math.ode.ODEWriter;

public abstract class AbstractODEWriter implements ODEWriter {

	protected FixedSizeDoubleArray times;
	private final int saveFrequency;
	private int saveCounter;
	public final int capacity;
	private final int noStates;

	public final int noRequiredStates;
	private int cursor;

	private int size;

	private int[] batchRequiredStateToRequiredState;
	private final int[] requiredStates;
	private int[] batchRequiredStates;


	/**
	 * For each batch required state, looks up its real state and then its position in
	 * requiredStates by binary search, so requiredStates must be sorted ascending. For example,
	 * with requiredStates {2,5,9}, a batch state mapping to real state 5 gives index 1. Without a
	 * list, the real state index is used directly.
	 */
	public void setMapping(int[] batchStateToRealState, int[] _batchRequiredStates) {
		// recompute the mapping. But only the ones we are interested in.
		final int[] requiredStates = getRequiredStates();

		final int[] _batchRequiredStateToRequiredState = new int[_batchRequiredStates.length];
		for (int i = 0; i < _batchRequiredStates.length; i++) {
			final int batchState = _batchRequiredStates[i];
			final int realState = batchStateToRealState[batchState];
			_batchRequiredStateToRequiredState[i] = requiredStates != null ? Arrays.binarySearch(requiredStates, realState) : realState;
		}
		batchRequiredStates = _batchRequiredStates;
		batchRequiredStateToRequiredState = _batchRequiredStateToRequiredState;

		// Writing restarts from slot 0 under the new mapping.
		this.cursor = 0;
		setSize(0);
		times.clear();
	}


	/**
	 * @param maxTimePoints
	 * @param noStates
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public AbstractODEWriter(final int maxTimePoints, final int noStates) throws FileNotFoundException, IOException {
		this(maxTimePoints, 1, noStates, null);
	}


	/**
	 * @param maxTimePoints
	 * @param aSaveFrequency
	 * @param noStates
	 * @param requiredStates
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public AbstractODEWriter(final int maxTimePoints, final int aSaveFrequency, final int noStates, final int[] requiredStates) throws FileNotFoundException, IOException {

		saveFrequency = aSaveFrequency;
		this.times = new FixedSizeDoubleArray(maxTimePoints);

		capacity = maxTimePoints;
		this.noStates = noStates;
		// With no required-state list, every state counts as required.
		noRequiredStates = requiredStates != null ? requiredStates.length : noStates;
		this.requiredStates = requiredStates;
	}

	/**
	 * Drops the time buffer, so any later call that touches times throws a NullPointerException.
	 */
	public void dispose() throws IOException {
		System.gc();
		this.times = null;

	}


	public void write(final double time, final double... data) {
		// Only calls made while saveCounter is 0 are stored, so with saveFrequency 3 the 1st, 4th
		// and 7th calls are kept. When the cursor passes the last slot it wraps to 0, overwriting
		// older slots, while size keeps counting past capacity.
		if (saveCounter == 0) {
			times.add(time);
			write(this.cursor, data);
			this.cursor++;
			if (this.cursor >= capacity) this.cursor = 0;
			size++;
		}
		// A frequency of 1 or less never moves the counter off 0, so every call is stored.
		if (saveFrequency > 1) {
			saveCounter++;
			if (saveCounter >= saveFrequency) {
				saveCounter = 0;
			}
		}

	}


	public abstract void write(int i, double[] compress);

	/**
	 * Extracts the values of the required states.
	 *
	 * @param fData
	 * @return
	 */
	public double[] compress(double[] fData) {
		// Returns the values at the required positions, in list order; requiredStates {2,5} on an
		// 8-value array gives {fData[2], fData[5]}. Without a list, the same array is returned.
		if (requiredStates != null) {
			double[] fData2 = new double[noRequiredStates];
			for (int i = 0; i < noRequiredStates; i++) {
				fData2[i] = fData[requiredStates[i]];
			}
			return fData2;
		}
		return fData;
	}

	/**
	 * Expands back to all states, filling states that are not required with NaN.
	 *
	 * @param data
	 * @return
	 */
	public double[] decompress(double[] data) {
		// Inverse of compress: builds a noStates-long array that is NaN everywhere except the
		// required positions.
		if (requiredStates != null) {
			double[] fData2 = new double[noStates];
			Arrays.fill(fData2, Double.NaN);
			for (int i = 0; i < noRequiredStates; i++) {
				fData2[requiredStates[i]] = data[i];
			}
			return fData2;
		}
		return data;
	}


	public void set(double time, double... data) {
		// If the next write would be stored, this behaves like write. Otherwise the time goes
		// through times.set and the data is written at the current cursor, without advancing the
		// cursor, size or save counter.
		if (saveCounter == 0) {
			write(time, data);
		} else {
			this.times.set(time);
			write(cursor, data);
		}
	}


	public double getLastTime() {
		int n = times.getNumberOfAddedValues();
		// The number of added values minus one is the index of the latest time.
		if (n == 0) throw new IllegalArgumentException("No values have been added");
		return times.get(n - 1);
	}


	@Override
	public double[] getTime() {
		return times.toArray();
	}


	@Override
	public int getNumberOfRequiredStates() {
		return noRequiredStates;
	}

	@Override
	public void close() {
		// Do nothing
	}

	@Override
	public void open() {

	}

	@Override
	public int getNumberOfTimePoints() {
		return times.size();
	}

	@Override
	public int getNumberOfStates() {
		return noStates;
	}

	@Override
	public int getCapacity() {
		return capacity;
	}

	public int[] getBatchRequiredStateToRequiredState() {
		return batchRequiredStateToRequiredState;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int[] getBatchRequiredStates() {
		return batchRequiredStates;
	}

	public int[] getRequiredStates() {
		return requiredStates;
	}

}
