/*
 * Derives a chi law from a chi-square. createReal builds a commons-math ChiSquaredDistribution
 * with d(0) degrees of freedom, and pdf, cdf and inv reach it through real() with the substitution
 * y = x². lower() and upper() give [0, ∞).
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Chi distribution with nu degrees of freedom. */
public class Chi extends AbstractDistribution {

	public static class ChiMetadata extends FunctionDistributionMetadata {
		public ChiMetadata() {
			super("Chi", "Chi", "Chi distribution with nu degrees of freedom",
					par("nu", "Degrees of freedom", 2.0, "0<x"));
		}
	}

	public Chi() {
		super(new ChiMetadata());
	}

	@Override
	protected RealDistribution createReal() {
		return new ChiSquaredDistribution(NO_RNG, d(0));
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
		double t = x / 1;
		// The change of variable y = x² adds the factor 2x. With d(0) = 2 and x = 1 this is
		// 0.5·e^-0.5·2 ≈ 0.607.
		return x <= 0 ? 0 : real().density(t * t) * 2 * t / 1;
	}

	@Override
	public double cdf(double x) {
		double t = x / 1;
		return x <= 0 ? 0 : real().cumulativeProbability(t * t);
	}

	@Override
	public double inv(double p) {
		// Takes the square root of the chi-square quantile, since x ≤ q exactly when x² ≤ q² for
		// non-negative values.
		return 1 * Math.sqrt(real().inverseCumulativeProbability(p));
	}
}
