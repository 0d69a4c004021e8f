/*
 * Two-sided power distribution on [d(0), d(2)] with mode d(1) and power n = d(3). Each side is a
 * power curve rising to the mode, scaled so that the mass left of the mode is q(). pdf, cdf and
 * inv are closed forms that branch on which side of the mode x, or p, falls.
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Two-sided power distribution on [min, max] with the given mode and power n. */
public class Tsp extends AbstractDistribution {

	public static class TspMetadata extends FunctionDistributionMetadata {
		public TspMetadata() {
			super("Tsp", "Two-sided power", "Two-sided power distribution on [min, max] with the given mode and power n",
					autoPar("min", "Min", 0.0),
					par("mode", "Mode", 0.5, null),
					autoPar("max", "Max", 1.0),
					par("n", "Power", 2.0, "0<x"));
		}
	}

	public Tsp() {
		super(new TspMetadata());
	}

	@Override
	protected double lower() {
		return d(0);
	}

	@Override
	protected double upper() {
		return d(2);
	}

	private double q() {
		// q is the mode's relative position and also F(mode); the defaults give 0.5.
		return (d(1) - d(0)) / (d(2) - d(0));
	}

	@Override
	public double pdf(double x) {
		if (x < d(0) || x > d(2))
			return 0;
		double n = d(3), w = d(2) - d(0);
		// Both branches reach n / w at the mode. With n = 2 on [0, 1], the density is a triangle
		// peaking at 2.
		return x <= d(1) ? n / w * Math.pow((x - d(0)) / (d(1) - d(0)), n - 1) : n / w * Math.pow((d(2) - x) / (d(2) - d(1)), n - 1);
	}

	@Override
	public double cdf(double x) {
		if (x <= d(0))
			return 0;
		if (x >= d(2))
			return 1;
		return x <= d(1) ? q() * Math.pow((x - d(0)) / (d(1) - d(0)), d(3)) : 1 - (1 - q()) * Math.pow((d(2) - x) / (d(2) - d(1)), d(3));
	}

	@Override
	public double inv(double p) {
		// Inverts the matching cdf branch, chosen by comparing p with F(mode) = q. With the
		// defaults, p = 0.125 gives 0.5 × 0.25^(1/2) = 0.25.
		return p <= q() ? d(0) + (d(1) - d(0)) * Math.pow(p / q(), 1 / d(3)) : d(2) - (d(2) - d(1)) * Math.pow((1 - p) / (1 - q()), 1 / d(3));
	}
}
