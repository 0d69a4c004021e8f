/*
 * Builds a commons-math gamma distribution for 1 / x and derives the inverse gamma functions from
 * it by a change of variable. The gamma scale is 1 / beta, so beta acts as the gamma's rate. The
 * support is fixed to [0, infinity).
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.GammaDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Inverse gamma distribution with shape alpha and scale beta: 1 / x is gamma with shape alpha and rate beta. */
public class InvGam extends AbstractDistribution {

	public static class InvGamMetadata extends FunctionDistributionMetadata {
		public InvGamMetadata() {
			super("InvGam", "Inverse gamma", "Inverse gamma distribution with shape alpha and scale beta: 1 / x is gamma with shape alpha and rate beta",
					par("alpha", "Shape", 3.0, "0<x"),
					par("beta", "Scale", 1.0, "0<x"));
		}
	}

	public InvGam() {
		this(new InvGamMetadata());
	}

	/**
	 * Lets a subclass reuse these formulas under its own metadata.
	 */
	protected InvGam(FunctionDistributionMetadata metadata) {
		super(metadata);
	}

	@Override
	protected RealDistribution createReal() {
		return new GammaDistribution(NO_RNG, d(0), 1 / d(1));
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
		// The density of X = 1/Y is f_Y(1/x) / x², because |d(1/x)/dx| = 1/x². A non-positive x
		// gets 0.
		return x <= 0 ? 0 : real().density(1 / x) / (x * x);
	}

	@Override
	public double cdf(double x) {
		// Because x to 1/x is decreasing, P(X ≤ x) = P(Y ≥ 1/x).
		return x <= 0 ? 0 : 1 - real().cumulativeProbability(1 / x);
	}

	@Override
	public double inv(double p) {
		// For the same reason, the p-quantile of x is the reciprocal of the gamma's (1 −
		// p)-quantile.
		return 1 / real().inverseCumulativeProbability(1 - p);
	}
}
