/*
 * Converts an arithmetic mean and standard deviation into the log-scale parameters of a
 * commons-math lognormal. sigma and mu recompute those parameters each time they are called.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.LogNormalDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Lognormal distribution with arithmetic mean and standard deviation. */
public class Logn extends AbstractDistribution {

	public static class LognMetadata extends FunctionDistributionMetadata {
		public LognMetadata() {
			super("Logn", "Lognormal", "Lognormal distribution with arithmetic mean and standard deviation", "Logn", 1,
					par("mean", "Mean", 1.0, "0<x"),
					par("std", "Standard deviation", 0.5, "0<x"));
		}
	}

	public Logn() {
		super(new LognMetadata());
	}

	@Override
	protected RealDistribution createReal() {
		return new LogNormalDistribution(NO_RNG, mu(), sigma());
	}

	private double sigma() {
		// sigma² = ln(1 + std²/mean²). Mean 1 and std 0.5 give ln 1.25 ≈ 0.223, so sigma ≈ 0.472.
		return Math.sqrt(Math.log(1 + d(1) * d(1) / (d(0) * d(0))));
	}

	private double mu() {
		// Subtracting sigma²/2 makes e^(mu + sigma²/2) equal to the given mean. In the example
		// above, mu ≈ −0.112.
		return Math.log(d(0)) - sigma() * sigma() / 2;
	}
}
