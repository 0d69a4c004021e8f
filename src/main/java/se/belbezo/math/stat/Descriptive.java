package se.belbezo.math.stat;

import java.util.Arrays;

import Jama.Matrix;

/**
 * Descriptive statistics of samples. Variance and standard deviation use n-1; skewness and
 * kurtosis are the (biased) moment ratios m3/m2^1.5 and m4/m2^2, so a normal sample has kurtosis
 * near 3.
 */
public final class Descriptive {

	private Descriptive() {
	}

	public static double mean(double[] x) {
		double s = 0;
		for (double v : x)
			s += v;
		return s / x.length;
	}

	public static double var(double[] x) {
		if (x.length < 2)
			return 0;
		double m = mean(x), s = 0;
		for (double v : x)
			s += (v - m) * (v - m);
		return s / (x.length - 1);
	}

	public static double std(double[] x) {
		return Math.sqrt(var(x));
	}

	/** Coefficient of variation, std / mean. */
	public static double cv(double[] x) {
		return std(x) / mean(x);
	}

	public static double skew(double[] x) {
		return moment(x, 3) / Math.pow(moment(x, 2), 1.5);
	}

	public static double kurt(double[] x) {
		double m2 = moment(x, 2);
		return moment(x, 4) / (m2 * m2);
	}

	/** Central moment of order k with divisor n. */
	private static double moment(double[] x, int k) {
		double m = mean(x), s = 0;
		for (double v : x)
			s += Math.pow(v - m, k);
		return s / x.length;
	}

	public static double max(double[] x) {
		double r = Double.NEGATIVE_INFINITY;
		for (double v : x)
			r = Math.max(r, v);
		return r;
	}

	public static double min(double[] x) {
		double r = Double.POSITIVE_INFINITY;
		for (double v : x)
			r = Math.min(r, v);
		return r;
	}

	public static int max(int[] x) {
		int r = Integer.MIN_VALUE;
		for (int v : x)
			r = Math.max(r, v);
		return r;
	}

	public static int min(int[] x) {
		int r = Integer.MAX_VALUE;
		for (int v : x)
			r = Math.min(r, v);
		return r;
	}

	public static double range(double[] x) {
		return max(x) - min(x);
	}

	/**
	 * Percentile p (0..100). Sorted value i (0-based) sits at 100(i+0.5)/n; between those points
	 * the value is interpolated linearly, outside them the extreme values are used.
	 */
	public static double prctile(double[] x, double p) {
		double[] s = x.clone();
		Arrays.sort(s);
		int n = s.length;
		double pos = p / 100.0 * n - 0.5;
		if (pos <= 0)
			return s[0];
		if (pos >= n - 1)
			return s[n - 1];
		int i = (int) Math.floor(pos);
		return s[i] + (pos - i) * (s[i + 1] - s[i]);
	}

	/**
	 * Coefficient of determination of the least-squares fit of y on the rows of x (x[input][run])
	 * with an intercept.
	 */
	public static double r2y(double[][] x, double[] y) {
		double[] b = regress(x, y);
		int n = y.length;
		double my = mean(y), ssr = 0, sst = 0;
		for (int j = 0; j < n; j++) {
			double f = b[0];
			for (int i = 0; i < x.length; i++)
				f += b[i + 1] * x[i][j];
			ssr += (y[j] - f) * (y[j] - f);
			sst += (y[j] - my) * (y[j] - my);
		}
		return 1 - ssr / sst;
	}

	/** r2y on the ranks of x and y. */
	public static double rr2y(double[][] x, double[] y) {
		return r2y(Rank.trf(x), Rank.trf(y));
	}

	/**
	 * Least-squares coefficients of y on the rows of x: element 0 is the intercept, element i+1
	 * the coefficient of row i.
	 */
	public static double[] regress(double[][] x, double[] y) {
		int n = y.length, p = x.length;
		Matrix a = new Matrix(n, p + 1);
		for (int j = 0; j < n; j++) {
			a.set(j, 0, 1);
			for (int i = 0; i < p; i++)
				a.set(j, i + 1, x[i][j]);
		}
		return a.solve(new Matrix(y, n)).getColumnPackedCopy();
	}
}
