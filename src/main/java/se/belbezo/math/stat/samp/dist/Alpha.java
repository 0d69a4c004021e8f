/*
 * Computes an alpha law in closed form from phi, normPdf and phiInv on t = (x - d(1))/d(2).
 * lower() returns d(1), and pdf and cdf return 0 for t ≤ 0, which also keeps 1/t finite.
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Alpha distribution with shape a, location and scale. */
public class Alpha extends AbstractDistribution {

	public static class AlphaMetadata extends FunctionDistributionMetadata {
		public AlphaMetadata() {
			super("Alpha", "Alpha", "Alpha distribution with shape a, location and scale",
					par("a", "Shape", 3.0, "0<x"),
					par("loc", "Location", 0.0, null),
					par("scale", "Scale", 1.0, "0<x"));
		}
	}

	public Alpha() {
		super(new AlphaMetadata());
	}

	@Override
	protected double lower() {
		return d(1);
	}

	@Override
	public double pdf(double x) {
		double t = (x - d(1)) / d(2);
		// The chain rule through d(0) - 1/t gives the 1/t² factor, and the final division by d(2)
		// rescales from t to x.
		return t <= 0 ? 0 : normPdf(d(0) - 1 / t) / (t * t * phi(d(0))) / d(2);
	}

	@Override
	public double cdf(double x) {
		double t = (x - d(1)) / d(2);
		return t <= 0 ? 0 : phi(d(0) - 1 / t) / phi(d(0));
	}

	@Override
	public double inv(double p) {
		// Solves cdf = p for t: d(0) - 1/t equals phiInv(p·phi(d(0))), so t = 1/(d(0) -
		// phiInv(...)).
		return d(1) + d(2) / (d(0) - phiInv(p * phi(d(0))));
	}
}
