/*
 * Provides the hypergeometric law by passing the three parameters, truncated to int, to
 * commons-math HypergeometricDistribution in the order population size, successes, sample size.
 * Everything else is inherited from the base class.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.HypergeometricDistribution;
import org.apache.commons.math3.distribution.IntegerDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Hypergeometric distribution: successes in n draws without replacement from a population of size N with K successes. */
public class Hyge extends AbstractDistribution {

	public static class HygeMetadata extends FunctionDistributionMetadata {
		public HygeMetadata() {
			super("Hyge", "Hypergeometric", "Hypergeometric distribution: successes in n draws without replacement from a population of size N with K successes",
					par("N", "Population size", 20.0, "0<x"),
					par("K", "Successes in population", 10.0, "0<=x"),
					par("n", "Draws", 5.0, "0<=x"));
		}
	}

	public Hyge() {
		super(new HygeMetadata());
	}

	@Override
	protected IntegerDistribution createInteger() {
		// The int casts drop fractions, so N = 20.9 acts as 20. commons-math throws an exception
		// when K or n is larger than N.
		return new HypergeometricDistribution(NO_RNG, (int) d(0), (int) d(1), (int) d(2));
	}
}
