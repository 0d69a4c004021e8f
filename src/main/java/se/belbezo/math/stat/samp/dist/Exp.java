/*
 * Delegates an exponential law to commons-math: createReal returns an ExponentialDistribution
 * built with NO_RNG.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.ExponentialDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Exponential distribution with rate lambda (mean 1 / lambda). */
public class Exp extends AbstractDistribution {

	public static class ExpMetadata extends FunctionDistributionMetadata {
		public ExpMetadata() {
			super("Exp", "Exponential", "Exponential distribution with rate lambda (mean 1 / lambda)",
					par("lambda", "Rate", 1.0, "0<x"));
		}
	}

	public Exp() {
		super(new ExpMetadata());
	}

	@Override
	protected RealDistribution createReal() {
		// The library constructor takes the mean, so the rate is inverted; a rate of 2 becomes a
		// mean of 0.5.
		return new ExponentialDistribution(NO_RNG, 1 / d(0));
	}
}
