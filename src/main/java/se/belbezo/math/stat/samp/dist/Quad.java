/*
 * Parabolic density on [d(0), d(1)] that is zero at both ends and peaks at the midpoint. Only pdf
 * and cdf are given in closed form; no quantile is overridden.
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Quadratic (parabolic) distribution on [min, max], density 6 (x - min)(max - x) / (max - min)^3. */
public class Quad extends AbstractDistribution {

	public static class QuadMetadata extends FunctionDistributionMetadata {
		public QuadMetadata() {
			super("Quad", "Quadratic", "Quadratic (parabolic) distribution on [min, max], density 6 (x - min)(max - x) / (max - min)^3",
					autoPar("min", "Min", 0.0),
					autoPar("max", "Max", 1.0));
		}
	}

	public Quad() {
		super(new QuadMetadata());
	}

	@Override
	protected double lower() {
		return d(0);
	}

	@Override
	protected double upper() {
		return d(1);
	}

	@Override
	public double pdf(double x) {
		double w = d(1) - d(0);
		// 6/w^3 makes the parabola integrate to 1. Its peak at the midpoint is 6 (w/2)^2 / w^3 =
		// 1.5 / w, so 1.5 on [0, 1].
		return x < d(0) || x > d(1) ? 0 : 6 * (x - d(0)) * (d(1) - x) / (w * w * w);
	}

	@Override
	public double cdf(double x) {
		double t = (x - d(0)) / (d(1) - d(0));
		// The integral of 6 t (1 - t) is 3t^2 - 2t^3 = t^2 (3 - 2t). At t = 0.5 this is 0.5, as
		// symmetry requires.
		return t <= 0 ? 0 : t >= 1 ? 1 : t * t * (3 - 2 * t);
	}
}
