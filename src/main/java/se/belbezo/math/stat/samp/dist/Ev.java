/*
 * Delegates a largest-extreme-value law to commons-math: createReal returns a GumbelDistribution
 * built with NO_RNG, with d(0) as location and d(1) as scale. EvMin mirrors the same library
 * class.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.GumbelDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Largest extreme value (Gumbel) distribution with location mu and scale beta. */
public class Ev extends AbstractDistribution {

	public static class EvMetadata extends FunctionDistributionMetadata {
		public EvMetadata() {
			super("Ev", "Extreme value (max)", "Largest extreme value (Gumbel) distribution with location mu and scale beta",
					par("mu", "Location", 0.0, null),
					par("beta", "Scale", 1.0, "0<x"));
		}
	}

	public Ev() {
		super(new EvMetadata());
	}

	@Override
	protected RealDistribution createReal() {
		return new GumbelDistribution(NO_RNG, d(0), d(1));
	}
}
