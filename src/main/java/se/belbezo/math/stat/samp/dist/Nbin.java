/*
 * Backs the negative binomial with commons-math PascalDistribution, which counts the failures
 * before the r-th success.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.IntegerDistribution;
import org.apache.commons.math3.distribution.PascalDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Negative binomial distribution: failures before the r-th success with probability p. */
public class Nbin extends AbstractDistribution {

	public static class NbinMetadata extends FunctionDistributionMetadata {
		public NbinMetadata() {
			super("Nbin", "Negative binomial", "Negative binomial distribution: failures before the r-th success with probability p",
					par("r", "Successes", 5.0, "0<x"),
					par("p", "Probability", 0.5, "0<x<=1"));
		}
	}

	public Nbin() {
		super(new NbinMetadata());
	}

	@Override
	protected IntegerDistribution createInteger() {
		// r is truncated, so 5.7 acts as 5. The library throws unless the truncated r is positive
		// and p lies in [0, 1].
		return new PascalDistribution(NO_RNG, (int) d(0), d(1));
	}
}
