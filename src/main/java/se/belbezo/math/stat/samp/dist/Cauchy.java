/*
 * Delegates a Cauchy law to commons-math: createReal returns a CauchyDistribution built with
 * NO_RNG, with d(0) as the median and d(1) as the scale. The class defines no pdf, cdf or inv of
 * its own.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.CauchyDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Cauchy distribution with location x0 and scale gamma. */
public class Cauchy extends AbstractDistribution {

	public static class CauchyMetadata extends FunctionDistributionMetadata {
		public CauchyMetadata() {
			super("Cauchy", "Cauchy", "Cauchy distribution with location x0 and scale gamma",
					par("x0", "Location", 0.0, null),
					par("gamma", "Scale", 1.0, "0<x"));
		}
	}

	public Cauchy() {
		super(new CauchyMetadata());
	}

	@Override
	protected RealDistribution createReal() {
		return new CauchyDistribution(NO_RNG, d(0), d(1));
	}
}
