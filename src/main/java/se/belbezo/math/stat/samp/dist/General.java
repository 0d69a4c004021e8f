/*
 * Piecewise-linear density on [d(0), d(1)]. knots() builds the knot positions, the heights and the
 * running trapezoid areas, then scales them so the total area is 1. pdf interpolates between
 * knots, and cdf adds a partial trapezoid to the area already reached. The knots are rebuilt on
 * every call, and cdf calls pdf, which rebuilds them again.
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** General distribution: a density that is piecewise linear through (min, 0), the points (x, p) and (max, 0), normalized to area 1. */
public class General extends AbstractDistribution {

	public static class GeneralMetadata extends FunctionDistributionMetadata {
		public GeneralMetadata() {
			super("General", "General", "General distribution: a density that is piecewise linear through (min, 0), the points (x, p) and (max, 0), normalized to area 1",
					autoPar("min", "Min", 0.0),
					autoPar("max", "Max", 1.0),
					arrayPar("x", "Points", new double[] { 0.5 }),
					arrayPar("p", "Densities", new double[] { 1 }));
		}
	}

	public General() {
		super(new GeneralMetadata());
	}

	@Override
	protected double lower() {
		return d(0);
	}

	@Override
	protected double upper() {
		return d(1);
	}

	/** The knots: xs = {min, x..., max}, ys = {0, p..., 0}, and the cumulative areas at the knots, normalized. */
	private double[][] knots() {
		// p must hold at least as many values as x, and x must ascend inside [d(0), d(1)], because
		// segment scans from left to right.
		double[] x = a(2), p = a(3);
		int n = x.length + 2;
		double[] xs = new double[n], ys = new double[n], c = new double[n];
		xs[0] = d(0);
		xs[n - 1] = d(1);
		for (int i = 0; i < x.length; i++) {
			xs[i + 1] = x[i];
			ys[i + 1] = p[i];
		}
		// c[i] is the area up to xs[i]. The defaults give xs {0, 0.5, 1}, ys {0, 1, 0} and c {0,
		// 0.25, 0.5}.
		for (int i = 1; i < n; i++)
			c[i] = c[i - 1] + (xs[i] - xs[i - 1]) * (ys[i] + ys[i - 1]) / 2;
		// After the division c ends at 1, and the default heights become {0, 2, 0}. All-zero
		// heights make the total 0 and the results NaN.
		double total = c[n - 1];
		for (int i = 0; i < n; i++) {
			ys[i] /= total;
			c[i] /= total;
		}
		return new double[][] { xs, ys, c };
	}

	@Override
	public double pdf(double x) {
		double[][] k = knots();
		double[] xs = k[0], ys = k[1];
		if (x < xs[0] || x > xs[xs.length - 1])
			return 0;
		int i = segment(xs, x);
		double w = xs[i + 1] - xs[i];
		// A zero-width segment from duplicate knots returns its left height instead of dividing by
		// zero.
		return w == 0 ? ys[i] : ys[i] + (ys[i + 1] - ys[i]) * (x - xs[i]) / w;
	}

	@Override
	public double cdf(double x) {
		double[][] k = knots();
		double[] xs = k[0];
		if (x <= xs[0])
			return 0;
		if (x >= xs[xs.length - 1])
			return 1;
		int i = segment(xs, x);
		// With the defaults at x = 0.25, pdf is 1, so the cdf is 0 + 0.25·(0 + 1)/2 = 0.125.
		return k[2][i] + (x - xs[i]) * (k[1][i] + pdf(x)) / 2;
	}

	private static int segment(double[] xs, double x) {
		int i = 0;
		// Stops at the last segment so i + 1 stays a valid index. An x equal to an inner knot
		// stays in the segment on its left.
		while (i < xs.length - 2 && x > xs[i + 1])
			i++;
		return i;
	}
}
