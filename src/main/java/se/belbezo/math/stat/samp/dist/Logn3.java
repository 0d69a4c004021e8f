/*
 * Turns a geometric mean and a geometric standard deviation into lognormal log-scale parameters by
 * taking their natural logs.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.LogNormalDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Lognormal distribution with geometric mean and geometric standard deviation. */
public class Logn3 extends AbstractDistribution {

	public static class Logn3Metadata extends FunctionDistributionMetadata {
		public Logn3Metadata() {
			super("Logn3", "Lognormal (geometric)", "Lognormal distribution with geometric mean and geometric standard deviation", "Logn", 3,
					par("gm", "Geometric mean", 1.0, "0<x"),
					par("gsd", "Geometric standard deviation", 2.0, "1<x"));
		}
	}

	public Logn3() {
		super(new Logn3Metadata());
	}

	@Override
	protected RealDistribution createReal() {
		// gm = 1 and gsd = 2 give scale 0 and shape ln 2 ≈ 0.693. The metadata requires gsd > 1,
		// so the shape stays positive.
		return new LogNormalDistribution(NO_RNG, Math.log(d(0)), Math.log(d(1)));
	}
}
