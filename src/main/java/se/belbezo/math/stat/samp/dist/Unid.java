/*
 * Discrete uniform distribution over the integers d(0) to d(1), both ends included, built on
 * commons-math UniformIntegerDistribution.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.IntegerDistribution;
import org.apache.commons.math3.distribution.UniformIntegerDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Uniform distribution on the integers min..max. */
public class Unid extends AbstractDistribution {

	public static class UnidMetadata extends FunctionDistributionMetadata {
		public UnidMetadata() {
			super("Unid", "Discrete uniform", "Uniform distribution on the integers min..max",
					par("min", "Min", 0.0, null),
					par("max", "Max", 10.0, null));
		}
	}

	public Unid() {
		super(new UnidMetadata());
	}

	@Override
	protected IntegerDistribution createInteger() {
		// The casts truncate toward zero, so min 2.7 becomes 2 and -2.7 becomes -2; bounds are not
		// rounded to the nearest integer.
		return new UniformIntegerDistribution(NO_RNG, (int) d(0), (int) d(1));
	}
}
