/*
 * Builds the smallest-extreme-value law by mirroring. createReal makes a Gumbel maximum law Y at
 * location -d(0), and pdf, cdf and inv evaluate it at -x, so X = -Y. lower() and upper() widen the
 * bounds to the whole real line.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.GumbelDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Smallest extreme value distribution with location mu and scale beta. */
public class EvMin extends AbstractDistribution {

	public static class EvMinMetadata extends FunctionDistributionMetadata {
		public EvMinMetadata() {
			super("EvMin", "Extreme value (min)", "Smallest extreme value distribution with location mu and scale beta",
					par("mu", "Location", 0.0, null),
					par("beta", "Scale", 1.0, "0<x"));
		}
	}

	public EvMin() {
		super(new EvMinMetadata());
	}

	/** The largest extreme value distribution of -x. */
	@Override
	protected RealDistribution createReal() {
		return new GumbelDistribution(NO_RNG, -d(0), d(1));
	}

	@Override
	protected double lower() {
		return Double.NEGATIVE_INFINITY;
	}

	@Override
	protected double upper() {
		return Double.POSITIVE_INFINITY;
	}

	@Override
	public double pdf(double x) {
		return real().density(-x);
	}

	@Override
	public double cdf(double x) {
		// P(X ≤ x) = P(Y ≥ -x) = 1 - G(-x), where G is the Gumbel cdf from real().
		return 1 - real().cumulativeProbability(-x);
	}

	@Override
	public double inv(double p) {
		// Solving 1 - G(-x) = p gives -x = G⁻¹(1 - p), hence the two negations.
		return -real().inverseCumulativeProbability(1 - p);
	}
}
