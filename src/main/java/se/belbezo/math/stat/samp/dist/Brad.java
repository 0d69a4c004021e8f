/*
 * Closed-form Bradford law on [d(1), d(2)] with shape d(0). lower() and upper() return the ends,
 * cdf works on the fraction t of the interval, and inv inverts it.
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Bradford distribution on [min, max] with shape c. */
public class Brad extends AbstractDistribution {

	public static class BradMetadata extends FunctionDistributionMetadata {
		public BradMetadata() {
			super("Brad", "Bradford", "Bradford distribution on [min, max] with shape c",
					par("c", "Shape", 1.0, "0<x"),
					autoPar("min", "Min", 0.0),
					autoPar("max", "Max", 1.0));
		}
	}

	public Brad() {
		super(new BradMetadata());
	}

	@Override
	protected double lower() {
		return d(1);
	}

	@Override
	protected double upper() {
		return d(2);
	}

	@Override
	public double pdf(double x) {
		double w = d(2) - d(1);
		// The derivative of the cdf, with w the interval width; it falls steadily from the left
		// end to the right.
		return x < d(1) || x > d(2) ? 0 : d(0) / (Math.log(1 + d(0)) * (w + d(0) * (x - d(1))));
	}

	@Override
	public double cdf(double x) {
		double t = (x - d(1)) / (d(2) - d(1));
		return t <= 0 ? 0 : t >= 1 ? 1 : Math.log(1 + d(0) * t) / Math.log(1 + d(0));
	}

	@Override
	public double inv(double p) {
		// Inverts ln(1 + c·t)/ln(1 + c) as t = ((1 + c)^p - 1)/c, so c = 1 and p = 0.5 give t = √2
		// - 1 ≈ 0.414.
		return d(1) + (d(2) - d(1)) * (Math.pow(1 + d(0), p) - 1) / d(0);
	}
}
