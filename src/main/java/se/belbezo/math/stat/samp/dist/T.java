/*
 * Standard Student t distribution. The single degrees-of-freedom parameter d(0) goes to a
 * commons-math TDistribution created in createReal, and no density or quantile is overridden here.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.RealDistribution;
import org.apache.commons.math3.distribution.TDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Student t distribution with nu degrees of freedom. */
public class T extends AbstractDistribution {

	public static class TMetadata extends FunctionDistributionMetadata {
		public TMetadata() {
			super("T", "Student t", "Student t distribution with nu degrees of freedom",
					par("nu", "Degrees of freedom", 5.0, "0<x"));
		}
	}

	public T() {
		super(new TMetadata());
	}

	@Override
	protected RealDistribution createReal() {
		// NO_RNG is passed as the random source. Degrees of freedom may be fractional, since the
		// metadata only requires them to be positive.
		return new TDistribution(NO_RNG, d(0));
	}
}
