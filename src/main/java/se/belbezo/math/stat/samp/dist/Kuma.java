/*
 * Closed-form Kumaraswamy law on [min, max]. x is rescaled to t in [0, 1], the standard formulas
 * in a and b are applied, and the density is divided by the width.
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Kumaraswamy distribution with shapes a and b on [min, max]. */
public class Kuma extends AbstractDistribution {

	public static class KumaMetadata extends FunctionDistributionMetadata {
		public KumaMetadata() {
			super("Kuma", "Kumaraswamy", "Kumaraswamy distribution with shapes a and b on [min, max]",
					par("a", "a", 2.0, "0<x"),
					par("b", "b", 2.0, "0<x"),
					autoPar("min", "Min", 0.0),
					autoPar("max", "Max", 1.0));
		}
	}

	public Kuma() {
		super(new KumaMetadata());
	}

	@Override
	protected double lower() {
		return d(2);
	}

	@Override
	protected double upper() {
		return d(3);
	}

	@Override
	public double pdf(double x) {
		double w = d(3) - d(2), t = (x - d(2)) / w;
		return t < 0 || t > 1 ? 0 : d(0) * d(1) * Math.pow(t, d(0) - 1) * Math.pow(1 - Math.pow(t, d(0)), d(1) - 1) / w;
	}

	@Override
	public double cdf(double x) {
		double t = (x - d(2)) / (d(3) - d(2));
		// With a = b = 2, t = 0.5 gives 1 − (1 − 0.25)² = 0.4375.
		return t <= 0 ? 0 : t >= 1 ? 1 : 1 - Math.pow(1 - Math.pow(t, d(0)), d(1));
	}

	@Override
	public double inv(double p) {
		// Inverts the cdf as t = (1 − (1 − p)^(1/b))^(1/a). With the defaults, p = 0.4375 gives
		// back t = 0.5.
		return d(2) + (d(3) - d(2)) * Math.pow(1 - Math.pow(1 - p, 1 / d(1)), 1 / d(0));
	}
}
