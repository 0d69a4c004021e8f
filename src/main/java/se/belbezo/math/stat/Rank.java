package se.belbezo.math.stat;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Rank transformation: each value is replaced by its rank (1 = smallest), tied values get the
 * mean of their ranks.
 */
public final class Rank {

	private Rank() {
	}

	public static double[] trf(final double[] x) {
		int n = x.length;
		Integer[] idx = order(x);
		double[] r = new double[n];
		int i = 0;
		while (i < n) {
			int j = i;
			while (j + 1 < n && x[idx[j + 1]] == x[idx[i]])
				j++;
			double rank = (i + j) / 2.0 + 1;
			for (int k = i; k <= j; k++)
				r[idx[k]] = rank;
			i = j + 1;
		}
		return r;
	}

	/** Ranks each row separately. */
	public static double[][] trf(double[][] x) {
		double[][] r = new double[x.length][];
		for (int i = 0; i < x.length; i++)
			r[i] = trf(x[i]);
		return r;
	}

	/** Indices that sort x ascending. */
	public static Integer[] order(final double[] x) {
		Integer[] idx = new Integer[x.length];
		for (int i = 0; i < idx.length; i++)
			idx[i] = i;
		Arrays.sort(idx, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return Double.compare(x[a], x[b]);
			}
		});
		return idx;
	}
}
