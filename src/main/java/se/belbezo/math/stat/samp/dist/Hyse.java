/*
 * Evaluates the hyperbolic secant law in closed form. The density, the distribution and the
 * quantile all scale the distance from mu by pi / (2 sigma).
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Hyperbolic secant distribution with mean mu and standard deviation sigma. */
public class Hyse extends AbstractDistribution {

	public static class HyperbolicSecantMetadata extends FunctionDistributionMetadata {
		public HyperbolicSecantMetadata() {
			super("Hyse", "Hyperbolic secant", "Hyperbolic secant distribution with mean mu and standard deviation sigma",
					par("mu", "Mean", 0.0, null),
					par("sigma", "Standard deviation", 1.0, "0<x"));
		}
	}

	public Hyse() {
		super(new HyperbolicSecantMetadata());
	}

	@Override
	public double pdf(double x) {
		return 1 / (2 * d(1) * Math.cosh(Math.PI / 2 * (x - d(0)) / d(1)));
	}

	@Override
	public double cdf(double x) {
		// At x = mu the exponent is 0, so the result is 2/pi × atan(1) = 0.5.
		return 2 / Math.PI * Math.atan(Math.exp(Math.PI / 2 * (x - d(0)) / d(1)));
	}

	@Override
	public double inv(double p) {
		// Inverts the cdf: solving p = 2/pi atan(e^u) gives u = ln tan(pi p / 2), so p = 0.5
		// returns mu.
		return d(0) + d(1) * 2 / Math.PI * Math.log(Math.tan(Math.PI / 2 * p));
	}
}
