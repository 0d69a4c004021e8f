/*
 * Builds a commons-math lognormal from a median and an error factor, where the error factor is the
 * ratio of the 95th percentile to the median.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.LogNormalDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Lognormal distribution with median and error factor (95th percentile / median). */
public class Logn4 extends AbstractDistribution {

	public static class Logn4Metadata extends FunctionDistributionMetadata {
		public Logn4Metadata() {
			super("Logn4", "Lognormal (error factor)", "Lognormal distribution with median and error factor (95th percentile / median)", "Logn", 4,
					par("median", "Median", 1.0, "0<x"),
					par("ef", "Error factor", 3.0, "1<x"));
		}
	}

	public Logn4() {
		super(new Logn4Metadata());
	}

	@Override
	protected RealDistribution createReal() {
		// ln median is the log-scale mean. Dividing ln ef by the standard normal 95th-percentile
		// z-score gives sigma, so ef = 3 gives 1.0986 / 1.6449 ≈ 0.668.
		return new LogNormalDistribution(NO_RNG, Math.log(d(0)), Math.log(d(1)) / 1.6448536269514722);
	}
}
