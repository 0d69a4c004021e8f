/*
 * Passes mu and sigma of ln x straight to commons-math LogNormalDistribution as its scale and
 * shape. The metadata shares the group name "Logn" with the other lognormal forms, and this form
 * is numbered 2.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.LogNormalDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Lognormal distribution with mean mu and standard deviation sigma of ln x. */
public class Logn2 extends AbstractDistribution {

	public static class Logn2Metadata extends FunctionDistributionMetadata {
		public Logn2Metadata() {
			super("Logn2", "Lognormal (log parameters)", "Lognormal distribution with mean mu and standard deviation sigma of ln x", "Logn", 2,
					par("mu", "Mean of ln x", 0.0, null),
					par("sigma", "Standard deviation of ln x", 1.0, "0<x"));
		}
	}

	public Logn2() {
		super(new Logn2Metadata());
	}

	@Override
	protected RealDistribution createReal() {
		// sigma must be positive, because commons-math throws an exception for a non-positive
		// shape.
		return new LogNormalDistribution(NO_RNG, d(0), d(1));
	}
}
