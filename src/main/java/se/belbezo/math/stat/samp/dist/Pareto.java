/*
 * Delegates the Pareto law to commons-math ParetoDistribution with scale xm and shape alpha.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.ParetoDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Pareto distribution with scale xm and shape alpha. */
public class Pareto extends AbstractDistribution {

	public static class ParetoMetadata extends FunctionDistributionMetadata {
		public ParetoMetadata() {
			super("Pareto", "Pareto", "Pareto distribution with scale xm and shape alpha",
					par("xm", "Scale", 1.0, "0<x"),
					par("alpha", "Shape", 3.0, "0<x"));
		}
	}

	public Pareto() {
		super(new ParetoMetadata());
	}

	@Override
	protected RealDistribution createReal() {
		// The library takes the scale first and then the shape, matching the metadata order. It
		// throws an exception if either value is non-positive.
		return new ParetoDistribution(NO_RNG, d(0), d(1));
	}
}
