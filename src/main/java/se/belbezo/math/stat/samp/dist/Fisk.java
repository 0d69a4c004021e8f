/*
 * Closed-form log-logistic law on x > 0 with scale d(0) and shape d(1). lower() returns 0, and cdf
 * and inv invert each other through the odds p/(1 - p).
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Fisk (log-logistic) distribution with scale alpha and shape beta. */
public class Fisk extends AbstractDistribution {

	public static class FiskMetadata extends FunctionDistributionMetadata {
		public FiskMetadata() {
			super("Fisk", "Fisk", "Fisk (log-logistic) distribution with scale alpha and shape beta",
					par("alpha", "Scale", 1.0, "0<x"),
					par("beta", "Shape", 3.0, "0<x"));
		}
	}

	public Fisk() {
		super(new FiskMetadata());
	}

	@Override
	protected double lower() {
		return 0;
	}

	@Override
	public double pdf(double x) {
		if (x <= 0)
			return 0;
		double t = Math.pow(x / d(0), d(1));
		return d(1) / x * t / ((1 + t) * (1 + t));
	}

	@Override
	public double cdf(double x) {
		// At x = d(0) the power is 1 and the result is 0.5, so d(0) is the median.
		return x <= 0 ? 0 : 1 / (1 + Math.pow(x / d(0), -d(1)));
	}

	@Override
	public double inv(double p) {
		// Raises the odds to 1/d(1); p = 0.5 gives odds 1 and x = d(0).
		return d(0) * Math.pow(p / (1 - p), 1 / d(1));
	}
}
