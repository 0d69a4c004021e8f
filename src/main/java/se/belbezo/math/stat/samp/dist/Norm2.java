/*
 * Builds the same commons-math normal law as the standard-deviation form, but parameterized by
 * variance and filed as number 2 in the "Norm" group.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Normal distribution with mean mu and variance. */
public class Norm2 extends AbstractDistribution {

	public static class Norm2Metadata extends FunctionDistributionMetadata {
		public Norm2Metadata() {
			super("Norm2", "Normal (variance)", "Normal distribution with mean mu and variance", "Norm", 2,
					par("mu", "Mean", 0.0, null),
					par("var", "Variance", 1.0, "0<x"));
		}
	}

	public Norm2() {
		super(new Norm2Metadata());
	}

	@Override
	protected RealDistribution createReal() {
		// The standard deviation is the square root of the variance, so var 4 gives sigma 2. The
		// metadata requires var > 0.
		return new NormalDistribution(NO_RNG, d(0), Math.sqrt(d(1)));
	}
}
