/*
 * Delegates a Bernoulli law to commons-math: createInteger returns a BinomialDistribution built
 * with NO_RNG, with one trial and success probability d(0). The class adds no pdf, cdf or inv of
 * its own.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.BinomialDistribution;
import org.apache.commons.math3.distribution.IntegerDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Bernoulli distribution: 1 with probability p, else 0. */
public class Bern extends AbstractDistribution {

	public static class BernMetadata extends FunctionDistributionMetadata {
		public BernMetadata() {
			super("Bern", "Bernoulli", "Bernoulli distribution: 1 with probability p, else 0",
					par("p", "Probability", 0.5, "0<=x<=1"));
		}
	}

	public Bern() {
		super(new BernMetadata());
	}

	@Override
	protected IntegerDistribution createInteger() {
		// A single trial makes the support {0, 1}.
		return new BinomialDistribution(NO_RNG, 1, d(0));
	}
}
