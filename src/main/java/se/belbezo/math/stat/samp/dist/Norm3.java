/*
 * Builds a commons-math normal from mean mu and a coefficient of variation, with sigma taken as
 * their product.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Normal distribution with mean mu and coefficient of variation cv = sigma / mu. */
public class Norm3 extends AbstractDistribution {

	public static class Norm3Metadata extends FunctionDistributionMetadata {
		public Norm3Metadata() {
			super("Norm3", "Normal (coefficient of variation)", "Normal distribution with mean mu and coefficient of variation cv = sigma / mu", "Norm", 3,
					par("mu", "Mean", 1.0, null),
					par("cv", "Coefficient of variation", 0.1, "0<x"));
		}
	}

	public Norm3() {
		super(new Norm3Metadata());
	}

	@Override
	protected RealDistribution createReal() {
		// abs keeps sigma positive for a negative mean: mu −10 and cv 0.1 give sigma 1. A zero
		// mean gives sigma 0, which commons-math rejects with an exception.
		return new NormalDistribution(NO_RNG, d(0), Math.abs(d(0) * d(1)));
	}
}
