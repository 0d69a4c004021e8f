/*
 * Continuous uniform distribution on [d(0), d(1)], delegated to commons-math through createReal.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.RealDistribution;
import org.apache.commons.math3.distribution.UniformRealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Uniform distribution on [min, max]. */
public class Unif extends AbstractDistribution {

	public static class UnifMetadata extends FunctionDistributionMetadata {
		public UnifMetadata() {
			super("Unif", "Uniform", "Uniform distribution on [min, max]",
					autoPar("min", "Min", 0.0),
					autoPar("max", "Max", 1.0));
		}
	}

	public Unif() {
		super(new UnifMetadata());
	}

	@Override
	protected RealDistribution createReal() {
		// The parameters pass straight through as the lower and upper bounds, with NO_RNG as the
		// random source.
		return new UniformRealDistribution(NO_RNG, d(0), d(1));
	}
}
