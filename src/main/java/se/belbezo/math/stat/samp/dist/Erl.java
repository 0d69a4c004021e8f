/*
 * Builds an Erlang law as a commons-math GammaDistribution with NO_RNG: the shape d(0) is rounded
 * to a whole number and d(1) is the scale.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.GammaDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Erlang distribution: gamma with integer shape k and scale beta. */
public class Erl extends AbstractDistribution {

	public static class ErlMetadata extends FunctionDistributionMetadata {
		public ErlMetadata() {
			super("Erl", "Erlang", "Erlang distribution: gamma with integer shape k and scale beta",
					par("k", "Shape", 2.0, "1<=x"),
					par("beta", "Scale", 1.0, "0<x"));
		}
	}

	public Erl() {
		super(new ErlMetadata());
	}

	@Override
	protected RealDistribution createReal() {
		// Math.rint rounds to the nearest integer with ties to even, so 2.5 becomes 2 and 3.5
		// becomes 4.
		return new GammaDistribution(NO_RNG, Math.rint(d(0)), d(1));
	}
}
