/*
 * Poisson distribution whose mean d(0) is passed to a commons-math PoissonDistribution. Only
 * createInteger is overridden here.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.IntegerDistribution;
import org.apache.commons.math3.distribution.PoissonDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Poisson distribution with mean lambda. */
public class Poiss extends AbstractDistribution {

	public static class PoissMetadata extends FunctionDistributionMetadata {
		public PoissMetadata() {
			super("Poiss", "Poisson", "Poisson distribution with mean lambda",
					par("lambda", "Mean", 1.0, "0<x"));
		}
	}

	public Poiss() {
		super(new PoissMetadata());
	}

	@Override
	protected IntegerDistribution createInteger() {
		// 1e-12 is the convergence tolerance commons-math uses for cumulative probabilities, and
		// 10000000 caps its iterations. NO_RNG is passed as the random source.
		return new PoissonDistribution(NO_RNG, d(0), 1e-12, 10000000);
	}
}
