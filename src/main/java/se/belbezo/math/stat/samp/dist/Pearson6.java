/*
 * Pearson type VI distribution built by mapping x to y = x / (x + beta) in (0, 1). That y goes to
 * a commons-math beta distribution with shapes d(0) and d(1), created in createReal. The methods
 * pdf, cdf and inv all pass through this map, with d(2) as beta.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.BetaDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Pearson type VI distribution with shapes alpha1, alpha2 and scale beta: x / (x + beta) is beta(alpha1, alpha2). */
public class Pearson6 extends AbstractDistribution {

	public static class Pearson6Metadata extends FunctionDistributionMetadata {
		public Pearson6Metadata() {
			super("Pearson6", "Pearson type VI", "Pearson type VI distribution with shapes alpha1, alpha2 and scale beta: x / (x + beta) is beta(alpha1, alpha2)",
					par("alpha1", "Shape 1", 2.0, "0<x"),
					par("alpha2", "Shape 2", 4.0, "0<x"),
					par("beta", "Scale", 1.0, "0<x"));
		}
	}

	public Pearson6() {
		super(new Pearson6Metadata());
	}

	@Override
	protected RealDistribution createReal() {
		return new BetaDistribution(NO_RNG, d(0), d(1));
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
		// Change of variables: dy/dx = beta / (x + beta)^2, so the beta density at y is multiplied
		// by that factor.
		return x <= 0 ? 0 : real().density(x / (x + d(2))) * d(2) / ((x + d(2)) * (x + d(2)));
	}

	@Override
	public double cdf(double x) {
		return x <= 0 ? 0 : real().cumulativeProbability(x / (x + d(2)));
	}

	@Override
	public double inv(double p) {
		double y = real().inverseCumulativeProbability(p);
		// Inverts y = x/(x + beta) to x = beta y / (1 - y), so beta = 1 and y = 0.5 give 1. At p =
		// 1 the beta quantile is 1 and the double division yields positive infinity, matching
		// upper().
		return d(2) * y / (1 - y);
	}
}
