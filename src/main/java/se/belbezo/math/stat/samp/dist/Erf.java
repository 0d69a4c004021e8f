/*
 * Builds the error-function law as a commons-math NormalDistribution with NO_RNG, mean 0 and
 * standard deviation 1/(h·√2). A larger h gives a narrower curve.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Error function distribution: normal with mean 0 and standard deviation 1 / (h sqrt 2). */
public class Erf extends AbstractDistribution {

	public static class ErfMetadata extends FunctionDistributionMetadata {
		public ErfMetadata() {
			super("Erf", "Error function", "Error function distribution: normal with mean 0 and standard deviation 1 / (h sqrt 2)",
					par("h", "h", 1.0, "0<x"));
		}
	}

	public Erf() {
		super(new ErfMetadata());
	}

	@Override
	protected RealDistribution createReal() {
		// With h = 1 the standard deviation is 1/√2 ≈ 0.707.
		return new NormalDistribution(NO_RNG, 0, 1 / (d(0) * Math.sqrt(2)));
	}
}
