/*
 * Rayleigh distribution with scale sigma = d(0) and support from zero. Density, cdf and quantile
 * are closed forms.
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Rayleigh distribution with scale sigma. */
public class Rayl extends AbstractDistribution {

	public static class RaylMetadata extends FunctionDistributionMetadata {
		public RaylMetadata() {
			super("Rayl", "Rayleigh", "Rayleigh distribution with scale sigma",
					par("sigma", "Scale", 1.0, "0<x"));
		}
	}

	public Rayl() {
		super(new RaylMetadata());
	}

	@Override
	protected double lower() {
		return 0;
	}

	@Override
	public double pdf(double x) {
		double s2 = d(0) * d(0);
		// s2 is sigma squared; the density peaks at x = sigma.
		return x < 0 ? 0 : x / s2 * Math.exp(-x * x / (2 * s2));
	}

	@Override
	public double cdf(double x) {
		return x <= 0 ? 0 : 1 - Math.exp(-x * x / (2 * d(0) * d(0)));
	}

	@Override
	public double inv(double p) {
		// Solving 1 - exp(-x^2 / 2 sigma^2) = p gives sigma sqrt(-2 ln(1 - p)). With sigma = 1 and
		// p = 1 - e^-2 ≈ 0.8647, this returns 2.
		return d(0) * Math.sqrt(-2 * Math.log(1 - p));
	}
}
