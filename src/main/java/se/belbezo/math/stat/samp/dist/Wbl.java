/*
 * Weibull distribution with scale lambda = d(0) and shape k = d(1), delegated to commons-math.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.RealDistribution;
import org.apache.commons.math3.distribution.WeibullDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Weibull distribution with scale lambda and shape k. */
public class Wbl extends AbstractDistribution {

	public static class WblMetadata extends FunctionDistributionMetadata {
		public WblMetadata() {
			super("Wbl", "Weibull", "Weibull distribution with scale lambda and shape k",
					par("lambda", "Scale", 1.0, "0<x"),
					par("k", "Shape", 2.0, "0<x"));
		}
	}

	public Wbl() {
		super(new WblMetadata());
	}

	@Override
	protected RealDistribution createReal() {
		// WeibullDistribution takes (alpha, beta) as (shape, scale), so the indices are swapped
		// relative to the metadata order.
		return new WeibullDistribution(NO_RNG, d(1), d(0));
	}
}
