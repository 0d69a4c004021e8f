/*
 * Delegates the normal law to commons-math NormalDistribution with mean mu and standard deviation
 * sigma. The metadata files it under the group name "Norm" as number 1, alongside the variance and
 * coefficient-of-variation forms.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Normal distribution with mean mu and standard deviation sigma. */
public class Norm extends AbstractDistribution {

	public static class NormMetadata extends FunctionDistributionMetadata {
		public NormMetadata() {
			super("Norm", "Normal", "Normal distribution with mean mu and standard deviation sigma", "Norm", 1,
					par("mu", "Mean", 0.0, null),
					par("sigma", "Standard deviation", 1.0, "0<x"));
		}
	}

	public Norm() {
		super(new NormMetadata());
	}

	@Override
	protected RealDistribution createReal() {
		return new NormalDistribution(NO_RNG, d(0), d(1));
	}
}
