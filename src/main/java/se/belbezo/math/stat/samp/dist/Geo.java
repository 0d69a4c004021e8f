/*
 * Delegates a geometric law to commons-math: createInteger returns a GeometricDistribution built
 * with NO_RNG and success probability d(0). That library class counts failures before the first
 * success, so its support starts at 0.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.GeometricDistribution;
import org.apache.commons.math3.distribution.IntegerDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Geometric distribution: failures before the first success with probability p. */
public class Geo extends AbstractDistribution {

	public static class GeoMetadata extends FunctionDistributionMetadata {
		public GeoMetadata() {
			super("Geo", "Geometric", "Geometric distribution: failures before the first success with probability p",
					par("p", "Probability", 0.5, "0<x<=1"));
		}
	}

	public Geo() {
		super(new GeoMetadata());
	}

	@Override
	protected IntegerDistribution createInteger() {
		return new GeometricDistribution(NO_RNG, d(0));
	}
}
