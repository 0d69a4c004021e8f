/*
 * Relies on (x / a)² following a chi-square law with 3 degrees of freedom. A commons-math
 * chi-square object is queried at t², and the results are mapped back to x on the support [0,
 * infinity).
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Maxwell-Boltzmann distribution with scale a. */
public class Maxwell extends AbstractDistribution {

	public static class MaxwellMetadata extends FunctionDistributionMetadata {
		public MaxwellMetadata() {
			super("Maxwell", "Maxwell", "Maxwell-Boltzmann distribution with scale a",
					par("a", "Scale", 1.0, "0<x"));
		}
	}

	public Maxwell() {
		super(new MaxwellMetadata());
	}

	@Override
	protected RealDistribution createReal() {
		return new ChiSquaredDistribution(NO_RNG, 3);
	}

	@Override
	protected double lower() {
		return 0;
	}

	@Override
	protected double upper() {
		return Double.POSITIVE_INFINITY;
	}

	@Override
	public double pdf(double x) {
		double t = x / d(0);
		// The factor 2t / a is d(t²)/dx, which turns the chi-square density into a density for x.
		return x <= 0 ? 0 : real().density(t * t) * 2 * t / d(0);
	}

	@Override
	public double cdf(double x) {
		double t = x / d(0);
		return x <= 0 ? 0 : real().cumulativeProbability(t * t);
	}

	@Override
	public double inv(double p) {
		// Takes the square root of the chi-square quantile and multiplies by a. The chi-square(3)
		// median of about 2.366 gives a median near 1.538a.
		return d(0) * Math.sqrt(real().inverseCumulativeProbability(p));
	}
}
