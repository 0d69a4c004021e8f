/*
 * Delegates a gamma law to commons-math: createReal returns a GammaDistribution built with NO_RNG,
 * with d(0) as shape and d(1) as scale rather than rate, so the mean is d(0)·d(1).
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.GammaDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Gamma distribution with shape k and scale theta. */
public class Gam extends AbstractDistribution {

	public static class GamMetadata extends FunctionDistributionMetadata {
		public GamMetadata() {
			super("Gam", "Gamma", "Gamma distribution with shape k and scale theta",
					par("k", "Shape", 2.0, "0<x"),
					par("theta", "Scale", 1.0, "0<x"));
		}
	}

	public Gam() {
		super(new GamMetadata());
	}

	@Override
	protected RealDistribution createReal() {
		return new GammaDistribution(NO_RNG, d(0), d(1));
	}
}
