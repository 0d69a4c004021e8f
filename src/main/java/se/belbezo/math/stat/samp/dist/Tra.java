/*
 * Trapezoidal distribution whose corners a, b, c and d are read from d(0) to d(3). pdf and cdf are
 * piecewise over the rising edge, plateau and falling edge, and share the plateau height h(). No
 * quantile is overridden.
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Trapezoidal distribution rising on [a, b], flat on [b, c] and falling on [c, d]. */
public class Tra extends AbstractDistribution {

	public static class TraMetadata extends FunctionDistributionMetadata {
		public TraMetadata() {
			super("Tra", "Trapezoidal", "Trapezoidal distribution rising on [a, b], flat on [b, c] and falling on [c, d]",
					par("a", "a", 0.0, null),
					par("b", "b", 0.25, null),
					par("c", "c", 0.75, null),
					par("d", "d", 1.0, null));
		}
	}

	public Tra() {
		super(new TraMetadata());
	}

	@Override
	protected double lower() {
		return d(0);
	}

	@Override
	protected double upper() {
		return d(3);
	}

	private double h() {
		// Plateau height: the trapezoid area h ((d - a) + (c - b)) / 2 must be 1. The defaults 0,
		// 0.25, 0.75 and 1 give h = 2 / 1.5 ≈ 1.333.
		return 2 / (d(3) + d(2) - d(1) - d(0));
	}

	@Override
	public double pdf(double x) {
		if (x < d(0) || x > d(3))
			return 0;
		if (x < d(1))
			return h() * (x - d(0)) / (d(1) - d(0));
		if (x <= d(2))
			return h();
		return h() * (d(3) - x) / (d(3) - d(2));
	}

	@Override
	public double cdf(double x) {
		if (x <= d(0))
			return 0;
		if (x >= d(3))
			return 1;
		if (x < d(1))
			return h() * (x - d(0)) * (x - d(0)) / (2 * (d(1) - d(0)));
		// On the plateau, the cdf is the rising triangle's area h (b - a) / 2 plus h times the
		// distance past b. With the defaults at x = 0.5, this is 1.333 × 0.375 = 0.5.
		if (x <= d(2))
			return h() * ((d(1) - d(0)) / 2 + x - d(1));
		// The falling edge is computed from the top, subtracting the triangle that is still to the
		// right of x.
		return 1 - h() * (d(3) - x) * (d(3) - x) / (2 * (d(3) - d(2)));
	}
}
