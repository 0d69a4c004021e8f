/*
 * Wraps commons-math NakagamiDistribution with shape m and spread omega. The computations are left
 * to that object and the base class.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.NakagamiDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Nakagami distribution with shape m and spread omega. */
public class Nakagami extends AbstractDistribution {

	public static class NakagamiMetadata extends FunctionDistributionMetadata {
		public NakagamiMetadata() {
			super("Nakagami", "Nakagami", "Nakagami distribution with shape m and spread omega",
					par("m", "Shape", 1.0, "0.5<=x"),
					par("omega", "Spread", 1.0, "0<x"));
		}
	}

	public Nakagami() {
		super(new NakagamiMetadata());
	}

	@Override
	protected RealDistribution createReal() {
		// The last argument is the absolute accuracy used by the library's inverse cdf. The
		// library also throws an exception for m below 0.5, matching the metadata range.
		return new NakagamiDistribution(NO_RNG, d(0), d(1), 1e-9);
	}
}
