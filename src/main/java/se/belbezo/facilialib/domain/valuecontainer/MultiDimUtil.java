package se.belbezo.facilialib.domain.valuecontainer;

import se.belbezo.facilialib.collections.MultiDimensionalDoubleArray;

/**
 * Positions in multi-dimensional arrays stored flat with the first dimension varying fastest.
 */
public final class MultiDimUtil {

	private MultiDimUtil() {
	}

	/**
	 * @return the flat position of the indices: i0 + s0 (i1 + s1 (i2 + ...)); 0 for none, as for
	 *         null (OutputInfo.getIndices of a name not in its list, e.g. a wildcard)
	 */
	public static int getOffset(int[] indices, int[] sizes) {
		int offset = 0;
		int multiplier = 1;
		for (int i = 0; indices != null && i < indices.length; i++) {
			offset += indices[i] * multiplier;
			multiplier *= sizes[i];
		}
		return offset;
	}

	/**
	 * @return the product of the sizes, 1 for no sizes
	 */
	public static int getTotalSize(int[] sizes) {
		int total = 1;
		for (int s : sizes) {
			total *= s;
		}
		return total;
	}

	public static MultiDimensionalDoubleArray wrap(double value) {
		return new MultiDimensionalDoubleArray(value);
	}

	public static MultiDimensionalDoubleArray wrap(double[] values) {
		MultiDimensionalDoubleArray a = new MultiDimensionalDoubleArray(new int[] { values.length });
		System.arraycopy(values, 0, a.getArray(), 0, values.length);
		return a;
	}

	public static MultiDimensionalDoubleArray wrap(double[][] values) {
		int n = values.length, m = n == 0 ? 0 : values[0].length;
		MultiDimensionalDoubleArray a = new MultiDimensionalDoubleArray(new int[] { n, m });
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < m; j++) {
				a.set(values[i][j], i, j);
			}
		}
		return a;
	}

	public static MultiDimensionalDoubleArray wrap(double[][][] values) {
		int n = values.length, m = n == 0 ? 0 : values[0].length, k = m == 0 ? 0 : values[0][0].length;
		MultiDimensionalDoubleArray a = new MultiDimensionalDoubleArray(new int[] { n, m, k });
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < m; j++) {
				for (int l = 0; l < k; l++) {
					a.set(values[i][j][l], i, j, l);
				}
			}
		}
		return a;
	}

	/**
	 * Wraps a number or an array of one to three dimensions of double.
	 * 
	 * @throws IllegalArgumentException for any other value
	 */
	public static MultiDimensionalDoubleArray wrap(Object value) {
		if (value instanceof Number) {
			return wrap(((Number) value).doubleValue());
		} else if (value instanceof double[]) {
			return wrap((double[]) value);
		} else if (value instanceof double[][]) {
			return wrap((double[][]) value);
		} else if (value instanceof double[][][]) {
			return wrap((double[][][]) value);
		} else if (value instanceof MultiDimensionalDoubleArray) {
			return (MultiDimensionalDoubleArray) value;
		}
		throw new IllegalArgumentException("Cannot wrap " + value);
	}
}
