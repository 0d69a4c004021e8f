package se.belbezo.facilialib.collections;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A multi-dimensional array of doubles stored flat, the first dimension varying fastest. An array
 * with no dimensions holds a single value.
 */
public class MultiDimensionalDoubleArray implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int[] dimensions;
	private final double[] array;

	public MultiDimensionalDoubleArray(int[] dimensions) {
		this.dimensions = dimensions.clone();
		int size = 1;
		for (int d : dimensions) {
			size *= d;
		}
		this.array = new double[size];
	}

	/**
	 * A scalar holding the value.
	 */
	public MultiDimensionalDoubleArray(double value) {
		this.dimensions = new int[0];
		this.array = new double[] { value };
	}

	/**
	 * @return the flat values, not a copy
	 */
	public double[] getArray() {
		return array;
	}

	public int[] getDimensions() {
		return dimensions.clone();
	}

	/**
	 * @return the number of values
	 */
	public int getSize() {
		return array.length;
	}

	/**
	 * @return the first value, which is the value of a scalar
	 */
	public double getDouble() {
		return array[0];
	}

	private int offset(int[] indices) {
		if (indices.length != dimensions.length) {
			throw new IllegalArgumentException("Expected " + dimensions.length + " indices, got " + indices.length);
		}
		int offset = 0;
		int multiplier = 1;
		for (int i = 0; i < indices.length; i++) {
			if (indices[i] < 0 || indices[i] >= dimensions[i]) {
				throw new IndexOutOfBoundsException("Index " + indices[i] + " of dimension " + i);
			}
			offset += indices[i] * multiplier;
			multiplier *= dimensions[i];
		}
		return offset;
	}

	public double get(int... indices) {
		return array[offset(indices)];
	}

	public void set(double value, int... indices) {
		array[offset(indices)] = value;
	}

	/**
	 * @return the indices of the flat position
	 */
	public int[] getIndices(int position) {
		int[] indices = new int[dimensions.length];
		for (int i = 0; i < dimensions.length; i++) {
			indices[i] = position % dimensions[i];
			position /= dimensions[i];
		}
		return indices;
	}

	@Override
	public int hashCode() {
		return 31 * Arrays.hashCode(dimensions) + Arrays.hashCode(array);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MultiDimensionalDoubleArray)) {
			return false;
		}
		MultiDimensionalDoubleArray o = (MultiDimensionalDoubleArray) obj;
		return Arrays.equals(dimensions, o.dimensions) && Arrays.equals(array, o.array);
	}

	@Override
	public String toString() {
		return Arrays.toString(dimensions) + Arrays.toString(array);
	}
}
