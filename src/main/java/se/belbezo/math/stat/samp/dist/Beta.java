/*
 * Delegates the standard beta law on [0, 1] to commons-math: createReal returns a BetaDistribution
 * built with NO_RNG, with d(0) and d(1) as the two shapes, and the class overrides nothing else.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.BetaDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Beta distribution on [0, 1] with shapes alpha and beta. */
public class Beta extends AbstractDistribution {

	public static class BetaMetadata extends FunctionDistributionMetadata {
		public BetaMetadata() {
			super("Beta", "Beta", "Beta distribution on [0, 1] with shapes alpha and beta",
					par("alpha", "Alpha", 2.0, "0<x"),
					par("beta", "Beta", 2.0, "0<x"));
		}
	}

	public Beta() {
		super(new BetaMetadata());
	}

	@Override
	protected RealDistribution createReal() {
		return new BetaDistribution(NO_RNG, d(0), d(1));
	}
}
