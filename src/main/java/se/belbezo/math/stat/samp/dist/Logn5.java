/*
 * Converts the mean and standard deviation of log10 x into natural-log parameters for a
 * commons-math lognormal.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.LogNormalDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Lognormal distribution with mean and standard deviation of log10 x. */
public class Logn5 extends AbstractDistribution {

	public static class Logn5Metadata extends FunctionDistributionMetadata {
		public Logn5Metadata() {
			super("Logn5", "Lognormal (log10 parameters)", "Lognormal distribution with mean and standard deviation of log10 x", "Logn", 5,
					par("mu", "Mean of log10 x", 0.0, null),
					par("sigma", "Standard deviation of log10 x", 1.0, "0<x"));
		}
	}

	public Logn5() {
		super(new Logn5Metadata());
	}

	@Override
	protected RealDistribution createReal() {
		// Since log10 x = ln x / ln 10, both parameters are multiplied by ln 10 ≈ 2.3026. A sigma
		// of 1 in log10 units becomes a shape of 2.3026.
		return new LogNormalDistribution(NO_RNG, d(0) * Math.log(10), d(1) * Math.log(10));
	}
}
