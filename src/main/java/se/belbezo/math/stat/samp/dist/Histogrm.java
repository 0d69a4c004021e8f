/*
 * Represents a piecewise-uniform distribution. The range is cut into as many equal bins as there
 * are weights, and each bin holds its weight's share of the total. edges turns the weights into
 * normalized cumulative values. pdf, cdf and inv rebuild those values on each call and then find
 * the bin that holds x or p.
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Histogram distribution: equally wide bins between min and max with the given relative weights. */
public class Histogrm extends AbstractDistribution {

	public static class HistogrmMetadata extends FunctionDistributionMetadata {
		public HistogrmMetadata() {
			super("Histogrm", "Histogram", "Histogram distribution: equally wide bins between min and max with the given relative weights",
					autoPar("min", "Min", 0.0),
					autoPar("max", "Max", 1.0),
					arrayPar("p", "Weights", new double[] { 1, 2, 1 }));
		}
	}

	public Histogrm() {
		super(new HistogrmMetadata());
	}

	@Override
	protected double lower() {
		return d(0);
	}

	@Override
	protected double upper() {
		return d(1);
	}

	/** Cumulative weights at the bin edges, normalized to end at 1. */
	private double[] edges() {
		double[] w = a(2), c = new double[w.length + 1];
		for (int i = 0; i < w.length; i++)
			c[i + 1] = c[i] + w[i];
		// Index order matters here: the total at c[w.length] is divided last, so every earlier
		// entry is divided by the full sum. Weights {1, 2, 1} give {0, 1, 3, 4}, which become {0,
		// 0.25, 0.75, 1}.
		for (int i = 0; i < c.length; i++)
			c[i] /= c[w.length];
		return c;
	}

	@Override
	public double pdf(double x) {
		double[] c = edges();
		int n = c.length - 1;
		double width = (d(1) - d(0)) / n;
		if (x < d(0) || x > d(1))
			return 0;
		// Clamping keeps an x equal to the upper end in the last bin rather than at index n.
		int i = Math.min(n - 1, (int) ((x - d(0)) / width));
		return (c[i + 1] - c[i]) / width;
	}

	@Override
	public double cdf(double x) {
		double[] c = edges();
		int n = c.length - 1;
		double width = (d(1) - d(0)) / n;
		if (x <= d(0))
			return 0;
		if (x >= d(1))
			return 1;
		int i = Math.min(n - 1, (int) ((x - d(0)) / width));
		// Interpolates linearly inside bin i. On [0, 1] with weights {1, 2, 1}, x = 0.5 gives i =
		// 1 and 0.25 + 0.5 × 0.5 = 0.5.
		return c[i] + (c[i + 1] - c[i]) * ((x - d(0)) / width - i);
	}

	@Override
	public double inv(double p) {
		double[] c = edges();
		int n = c.length - 1, i = 0;
		// Skips bins that end below p and bins with no weight, and stops at the last bin. On [0,
		// 1], p = 0.5 stops at i = 1 with f = 0.5, giving 1/3 × 1.5 = 0.5.
		while (i < n - 1 && (c[i + 1] < p || c[i + 1] == c[i]))
			i++;
		double f = c[i + 1] > c[i] ? (p - c[i]) / (c[i + 1] - c[i]) : 0;
		return d(0) + (d(1) - d(0)) / n * (i + Math.max(0, Math.min(1, f)));
	}
}
