/*
 * Power function distribution with d(0) the exponent c, d(1) min and d(2) max, matching the
 * metadata order. Density, cdf and quantile are closed forms in the normalized t = (x - min)/(max
 * - min).
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Power function distribution on [min, max] with exponent c: F = ((x - min) / (max - min))^c. */
public class Pow extends AbstractDistribution {

	public static class PowMetadata extends FunctionDistributionMetadata {
		public PowMetadata() {
			super("Pow", "Power function", "Power function distribution on [min, max] with exponent c: F = ((x - min) / (max - min))^c",
					par("c", "Exponent", 2.0, "0<x"),
					autoPar("min", "Min", 0.0),
					autoPar("max", "Max", 1.0));
		}
	}

	public Pow() {
		super(new PowMetadata());
	}

	@Override
	protected double lower() {
		return d(1);
	}

	@Override
	protected double upper() {
		return d(2);
	}

	@Override
	public double pdf(double x) {
		double w = d(2) - d(1);
		return x < d(1) || x > d(2) ? 0 : d(0) / w * Math.pow((x - d(1)) / w, d(0) - 1);
	}

	@Override
	public double cdf(double x) {
		double t = (x - d(1)) / (d(2) - d(1));
		// The cdf is t^c, held at 0 below min and 1 above max. With c = 2 on [0, 1], x = 0.5 gives
		// 0.25.
		return t <= 0 ? 0 : t >= 1 ? 1 : Math.pow(t, d(0));
	}

	@Override
	public double inv(double p) {
		// Inverse of t^c is t = p^(1/c), mapped back onto [min, max]. With the defaults, p = 0.25
		// returns 0.5.
		return d(1) + (d(2) - d(1)) * Math.pow(p, 1 / d(0));
	}
}
