/*
 * Delegates a chi-square law to commons-math: createReal returns a ChiSquaredDistribution built
 * with NO_RNG and d(0) degrees of freedom. Unlike Chi, it overrides no pdf, cdf, inv or bounds.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Chi-square distribution with nu degrees of freedom. */
public class Chi2 extends AbstractDistribution {

	public static class Chi2Metadata extends FunctionDistributionMetadata {
		public Chi2Metadata() {
			super("Chi2", "Chi-square", "Chi-square distribution with nu degrees of freedom",
					par("nu", "Degrees of freedom", 2.0, "0<x"));
		}
	}

	public Chi2() {
		super(new Chi2Metadata());
	}

	@Override
	protected RealDistribution createReal() {
		return new ChiSquaredDistribution(NO_RNG, d(0));
	}
}
