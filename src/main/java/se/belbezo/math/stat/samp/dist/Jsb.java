/*
 * Transforms x to t = (x − xi) / lambda on (0, 1), maps t through z, and reads densities and
 * probabilities from the standard normal. The support is therefore [xi, xi + lambda].
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Johnson SB distribution with shapes gamma and delta, scale lambda and location xi: gamma + delta ln(t / (1 - t)) is standard normal, t = (x - xi) / lambda. */
public class Jsb extends AbstractDistribution {

	public static class JsbMetadata extends FunctionDistributionMetadata {
		public JsbMetadata() {
			super("Jsb", "Johnson SB", "Johnson SB distribution with shapes gamma and delta, scale lambda and location xi: gamma + delta ln(t / (1 - t)) is standard normal, t = (x - xi) / lambda",
					par("gamma", "Gamma", 0.0, null),
					par("delta", "Delta", 1.0, "0<x"),
					par("lambda", "Scale", 1.0, "0<x"),
					par("xi", "Location", 0.0, null));
		}
	}

	public Jsb() {
		super(new JsbMetadata());
	}

	@Override
	protected double lower() {
		return d(3);
	}

	@Override
	protected double upper() {
		return d(3) + d(2);
	}

	/**
	 * Log-odds transform, defined only for 0 < t < 1. pdf and cdf check that range before calling
	 * it.
	 */
	private double z(double t) {
		return d(0) + d(1) * Math.log(t / (1 - t));
	}

	@Override
	public double pdf(double x) {
		double t = (x - d(3)) / d(2);
		// The factor delta / (lambda t (1 − t)) is dz/dx, the Jacobian of the transform.
		return t <= 0 || t >= 1 ? 0 : d(1) / (d(2) * t * (1 - t)) * normPdf(z(t));
	}

	@Override
	public double cdf(double x) {
		double t = (x - d(3)) / d(2);
		return t <= 0 ? 0 : t >= 1 ? 1 : phi(z(t));
	}

	@Override
	public double inv(double p) {
		// Solves z = gamma + delta ln(t / (1 − t)) for t, which gives t = 1 / (1 + e^(−(z −
		// gamma)/delta)). With the defaults, p = 0.5 gives z = 0, t = 0.5 and x = 0.5.
		return d(3) + d(2) / (1 + Math.exp(-(phiInv(p) - d(0)) / d(1)));
	}
}
