/*
 * Closed-form fatigue-life law, the Birnbaum-Saunders form shifted by d(0), with scale d(1) and
 * shape d(2). pdf and cdf go through z(x), inv solves z = w, and lower() returns d(0).
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Fatigue life distribution with location, scale beta and shape alpha. */
public class Fali extends AbstractDistribution {

	public static class FatigueLifeMetadata extends FunctionDistributionMetadata {
		public FatigueLifeMetadata() {
			super("Fali", "Fatigue life", "Fatigue life distribution with location, scale beta and shape alpha",
					par("loc", "Location", 0.0, null),
					par("beta", "Scale", 1.0, "0<x"),
					par("alpha", "Shape", 0.5, "0<x"));
		}
	}

	public Fali() {
		super(new FatigueLifeMetadata());
	}

	@Override
	protected double lower() {
		return d(0);
	}

	private double z(double x) {
		double t = (x - d(0)) / d(1);
		// z is 0 where t = 1, at x = d(0) + d(1).
		return (Math.sqrt(t) - Math.sqrt(1 / t)) / d(2);
	}

	@Override
	public double pdf(double x) {
		double t = (x - d(0)) / d(1);
		// This is the derivative of phi(z(x)): dz/dx = (√t + 1/√t)/(2·d(2)·t·d(1)).
		return t <= 0 ? 0 : (Math.sqrt(t) + Math.sqrt(1 / t)) / (2 * d(2) * t) * normPdf(z(x)) / d(1);
	}

	@Override
	public double cdf(double x) {
		return x <= d(0) ? 0 : phi(z(x));
	}

	@Override
	public double inv(double p) {
		double w = d(2) * phiInv(p);
		// √t = (w + √(w² + 4))/2 solves √t - 1/√t = w; w = 0 gives x = d(0) + d(1).
		return d(0) + d(1) / 4 * Math.pow(w + Math.sqrt(w * w + 4), 2);
	}
}
