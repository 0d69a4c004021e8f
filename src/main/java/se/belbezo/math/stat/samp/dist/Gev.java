/*
 * Closed-form generalized extreme value law. t(x) feeds both pdf and cdf, and lower() and upper()
 * return the finite end that a nonzero shape d(2) creates. pdf and cdf test those bounds before
 * calling t(x), which keeps it away from the region where 1 + ξz is negative.
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Generalized extreme value distribution with location mu, scale sigma and shape xi. */
public class Gev extends AbstractDistribution {

	public static class GevMetadata extends FunctionDistributionMetadata {
		public GevMetadata() {
			super("Gev", "Generalized extreme value", "Generalized extreme value distribution with location mu, scale sigma and shape xi",
					par("mu", "Location", 0.0, null),
					par("sigma", "Scale", 1.0, "0<x"),
					par("xi", "Shape", 0.1, null));
		}
	}

	public Gev() {
		super(new GevMetadata());
	}

	@Override
	protected double lower() {
		// A positive shape bounds the support below at μ - σ/ξ; with the defaults 0, 1 and 0.1
		// that bound is -10.
		return d(2) > 0 ? d(0) - d(1) / d(2) : Double.NEGATIVE_INFINITY;
	}

	@Override
	protected double upper() {
		return d(2) < 0 ? d(0) - d(1) / d(2) : Double.POSITIVE_INFINITY;
	}

	/** t(x), with F = exp(-t); NaN outside the support. */
	private double t(double x) {
		double z = (x - d(0)) / d(1), xi = d(2);
		// ξ = 0 takes the exponential limit e^-z, because the power form would need the exponent
		// -1/ξ, which is infinite there.
		return xi == 0 ? Math.exp(-z) : Math.pow(1 + xi * z, -1 / xi);
	}

	@Override
	public double pdf(double x) {
		if (x <= lower() || x >= upper())
			return 0;
		double t = t(x);
		return Math.pow(t, d(2) + 1) * Math.exp(-t) / d(1);
	}

	@Override
	public double cdf(double x) {
		return x <= lower() ? 0 : x >= upper() ? 1 : Math.exp(-t(x));
	}

	@Override
	public double inv(double p) {
		double xi = d(2);
		// Inverts F = exp(-t). p = e^-1 ≈ 0.368 gives -ln p = 1 and x = d(0) for any shape.
		return xi == 0 ? d(0) - d(1) * Math.log(-Math.log(p)) : d(0) + d(1) * (Math.pow(-Math.log(p), -xi) - 1) / xi;
	}
}
