/*
 * Closed-form arcsine law on [d(0), d(1)]: lower() and upper() return those ends, and cdf and inv
 * work on the fraction t of the interval.
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Arcsine distribution on [min, max]. */
public class Arcsin extends AbstractDistribution {

	public static class ArcsinMetadata extends FunctionDistributionMetadata {
		public ArcsinMetadata() {
			super("Arcsin", "Arcsine", "Arcsine distribution on [min, max]",
					autoPar("min", "Min", 0.0),
					autoPar("max", "Max", 1.0));
		}
	}

	public Arcsin() {
		super(new ArcsinMetadata());
	}

	@Override
	protected double lower() {
		return d(0);
	}

	@Override
	protected double upper() {
		return d(1);
	}

	@Override
	public double pdf(double x) {
		// The ends and everything outside return 0. At the ends the formula has a zero under the
		// root and grows without bound.
		return x <= d(0) || x >= d(1) ? 0 : 1 / (Math.PI * Math.sqrt((x - d(0)) * (d(1) - x)));
	}

	@Override
	public double cdf(double x) {
		double t = (x - d(0)) / (d(1) - d(0));
		return t <= 0 ? 0 : t >= 1 ? 1 : 2 / Math.PI * Math.asin(Math.sqrt(t));
	}

	@Override
	public double inv(double p) {
		double s = Math.sin(Math.PI * p / 2);
		// Inverts (2/π)·asin(√t) as t = sin²(πp/2), so p = 0.5 gives t = 0.5, the midpoint.
		return d(0) + (d(1) - d(0)) * s * s;
	}
}
