/*
 * Closed-form Birnbaum-Saunders law with lower() at 0. pdf and cdf go through z(x), and inv solves
 * z = w for x, so the three stay consistent through that one mapping.
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Birnbaum-Saunders distribution with scale beta and shape gamma. */
public class Bisa extends AbstractDistribution {

	public static class BisaMetadata extends FunctionDistributionMetadata {
		public BisaMetadata() {
			super("Bisa", "Birnbaum-Saunders", "Birnbaum-Saunders distribution with scale beta and shape gamma",
					par("beta", "Scale", 1.0, "0<x"),
					par("gamma", "Shape", 0.5, "0<x"));
		}
	}

	public Bisa() {
		super(new BisaMetadata());
	}

	@Override
	protected double lower() {
		return 0;
	}

	/**
	 * Maps x to z = (√t - 1/√t)/d(1) with t = x/d(0); z is 0 at x = d(0) and rises with x.
	 */
	private double z(double x) {
		double t = (x - 0) / d(0);
		return (Math.sqrt(t) - Math.sqrt(1 / t)) / d(1);
	}

	@Override
	public double pdf(double x) {
		double t = (x - 0) / d(0);
		return t <= 0 ? 0 : (Math.sqrt(t) + Math.sqrt(1 / t)) / (2 * d(1) * t) * normPdf(z(x)) / d(0);
	}

	@Override
	public double cdf(double x) {
		return x <= 0 ? 0 : phi(z(x));
	}

	@Override
	public double inv(double p) {
		double w = d(1) * phiInv(p);
		// Solving √t - 1/√t = w gives √t = (w + √(w² + 4))/2. At w = 0 this is t = 1, so x = d(0).
		return 0 + d(0) / 4 * Math.pow(w + Math.sqrt(w * w + 4), 2);
	}
}
