/*
 * Evaluates an asymmetric Laplace law in closed form: pdf, cdf and inv each split at d(0), with
 * exponent rate d(1)/d(2) on the left and d(1)·d(2) on the right. cdf and inv share left(), the
 * mass below d(0).
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Asymmetric Laplace distribution with location m, scale lambda and asymmetry kappa. */
public class Ade extends AbstractDistribution {

	public static class AdeMetadata extends FunctionDistributionMetadata {
		public AdeMetadata() {
			super("Ade", "Asymmetric double exponential", "Asymmetric Laplace distribution with location m, scale lambda and asymmetry kappa",
					par("m", "Location", 0.0, null),
					par("lambda", "Scale", 1.0, "0<x"),
					par("kappa", "Asymmetry", 1.0, "0<x"));
		}
	}

	public Ade() {
		super(new AdeMetadata());
	}

	/**
	 * Mass below d(0) is k²/(1 + k²) with k = d(2), so k = 1 gives 0.5 and k = 2 gives 0.8.
	 */
	private double left() {
		return d(2) * d(2) / (1 + d(2) * d(2));
	}

	@Override
	public double pdf(double x) {
		double l = d(1), k = d(2), c = l / (k + 1 / k);
		return x < d(0) ? c * Math.exp(l / k * (x - d(0))) : c * Math.exp(-l * k * (x - d(0)));
	}

	@Override
	public double cdf(double x) {
		double l = d(1), k = d(2);
		return x < d(0) ? left() * Math.exp(l / k * (x - d(0))) : 1 - (1 - left()) * Math.exp(-l * k * (x - d(0)));
	}

	@Override
	public double inv(double p) {
		double l = d(1), k = d(2);
		// Inverts whichever cdf branch p falls in. With d(0) = 0, d(1) = 1 and d(2) = 1, left() is
		// 0.5, so p = 0.25 gives ln 0.5 ≈ -0.693.
		return p < left() ? d(0) + k / l * Math.log(p / left()) : d(0) - Math.log((1 - p) / (1 - left())) / (l * k);
	}
}
