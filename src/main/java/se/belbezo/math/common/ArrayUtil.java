package se.belbezo.math.common;

/**
 * Array helpers of the math library.
 */
public final class ArrayUtil {

	private ArrayUtil() {
	}

	/** The integers from first to last, both included; range(1, 3) is [1, 2, 3]. */
	public static int[] range(final int first, final int last) {
		final int[] r = new int[Math.max(0, last - first + 1)];
		for (int i = 0; i < r.length; i++) {
			r[i] = first + i;
		}
		return r;
	}

	/** Element-wise natural logarithm, in a new array. */
	public static double[] log(final double[] x) {
		final double[] y = new double[x.length];
		for (int i = 0; i < x.length; i++) {
			y[i] = Math.log(x[i]);
		}
		return y;
	}
}
