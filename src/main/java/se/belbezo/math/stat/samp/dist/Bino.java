/*
 * Delegates a binomial law to commons-math: createInteger returns a BinomialDistribution built
 * with NO_RNG, with d(0) as the number of trials and d(1) as the success probability.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.BinomialDistribution;
import org.apache.commons.math3.distribution.IntegerDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Binomial distribution: successes in n trials with probability p. */
public class Bino extends AbstractDistribution {

	public static class BinoMetadata extends FunctionDistributionMetadata {
		public BinoMetadata() {
			super("Bino", "Binomial", "Binomial distribution: successes in n trials with probability p",
					par("n", "Trials", 10.0, "0<=x"),
					par("p", "Probability", 0.5, "0<=x<=1"));
		}
	}

	public Bino() {
		super(new BinoMetadata());
	}

	@Override
	protected IntegerDistribution createInteger() {
		// The cast truncates toward zero, so a trial count of 10.7 becomes 10.
		return new BinomialDistribution(NO_RNG, (int) d(0), d(1));
	}
}
