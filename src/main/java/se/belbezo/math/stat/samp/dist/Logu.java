/*
 * Closed-form log-uniform law: probability is spread evenly in ln x between ln min and ln max. The
 * density therefore falls as 1 / x, and quantiles grow geometrically.
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Log-uniform distribution on [min, max]: ln x is uniform. */
public class Logu extends AbstractDistribution {

	public static class LoguMetadata extends FunctionDistributionMetadata {
		public LoguMetadata() {
			super("Logu", "Log-uniform", "Log-uniform distribution on [min, max]: ln x is uniform",
					autoPar("min", "Min", 0.1),
					autoPar("max", "Max", 10.0));
		}
	}

	public Logu() {
		this(new LoguMetadata());
	}

	/**
	 * Lets a subclass reuse these formulas under its own metadata.
	 */
	protected Logu(FunctionDistributionMetadata metadata) {
		super(metadata);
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
		return x < d(0) || x > d(1) ? 0 : 1 / (x * Math.log(d(1) / d(0)));
	}

	@Override
	public double cdf(double x) {
		return x <= d(0) ? 0 : x >= d(1) ? 1 : Math.log(x / d(0)) / Math.log(d(1) / d(0));
	}

	@Override
	public double inv(double p) {
		// Computes min (max/min)^p. With min 0.1 and max 10, p = 0.5 gives 0.1 × 10 = 1.
		return d(0) * Math.pow(d(1) / d(0), p);
	}
}
