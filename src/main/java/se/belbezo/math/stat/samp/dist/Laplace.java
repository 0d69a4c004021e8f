/*
 * Supplies the Laplace law as a commons-math LaplaceDistribution built from location mu and scale
 * b. Evaluation is left to that object and the base class.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.LaplaceDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Laplace distribution with location mu and scale b. */
public class Laplace extends AbstractDistribution {

	public static class LaplaceMetadata extends FunctionDistributionMetadata {
		public LaplaceMetadata() {
			super("Laplace", "Laplace", "Laplace distribution with location mu and scale b",
					par("mu", "Location", 0.0, null),
					par("b", "Scale", 1.0, "0<x"));
		}
	}

	public Laplace() {
		super(new LaplaceMetadata());
	}

	@Override
	protected RealDistribution createReal() {
		// commons-math throws an exception for a non-positive scale, matching the 0<x range
		// declared in the metadata.
		return new LaplaceDistribution(NO_RNG, d(0), d(1));
	}
}
