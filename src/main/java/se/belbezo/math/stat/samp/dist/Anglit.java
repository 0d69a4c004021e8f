/*
 * Closed-form anglit law on t = (x - d(0))/d(1), which lives in [-π/4, π/4]. lower() and upper()
 * map that interval back to x, and pdf and cdf clamp outside it.
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Anglit distribution with location and scale, on [loc - scale pi/4, loc + scale pi/4]. */
public class Anglit extends AbstractDistribution {

	public static class AnglitMetadata extends FunctionDistributionMetadata {
		public AnglitMetadata() {
			super("Anglit", "Anglit", "Anglit distribution with location and scale, on [loc - scale pi/4, loc + scale pi/4]",
					par("loc", "Location", 0.0, null),
					par("scale", "Scale", 1.0, "0<x"));
		}
	}

	public Anglit() {
		super(new AnglitMetadata());
	}

	@Override
	protected double lower() {
		return d(0) - d(1) * Math.PI / 4;
	}

	@Override
	protected double upper() {
		return d(0) + d(1) * Math.PI / 4;
	}

	@Override
	public double pdf(double x) {
		double t = (x - d(0)) / d(1);
		// cos(2t) is the derivative of sin²(t + π/4), the cdf below; the division by d(1) accounts
		// for the scale.
		return Math.abs(t) > Math.PI / 4 ? 0 : Math.cos(2 * t) / d(1);
	}

	@Override
	public double cdf(double x) {
		double t = (x - d(0)) / d(1);
		if (t <= -Math.PI / 4)
			return 0;
		if (t >= Math.PI / 4)
			return 1;
		double s = Math.sin(t + Math.PI / 4);
		// At t = 0 this is sin²(π/4) = 0.5, so d(0) is the median.
		return s * s;
	}

	@Override
	public double inv(double p) {
		// Inverts sin²(t + π/4): p = 0.5 gives asin(√0.5) - π/4 = 0, which is x = d(0).
		return d(0) + d(1) * (Math.asin(Math.sqrt(p)) - Math.PI / 4);
	}
}
