/*
 * U-shaped quadratic distribution on [d(0), d(1)] with density k (x - c)^2, symmetric about the
 * midpoint c(). pdf, cdf and inv are closed forms built from c() and k().
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** U-quadratic distribution on [min, max]. */
public class Uquad extends AbstractDistribution {

	public static class UquadMetadata extends FunctionDistributionMetadata {
		public UquadMetadata() {
			super("Uquad", "U-quadratic", "U-quadratic distribution on [min, max]",
					autoPar("min", "Min", 0.0),
					autoPar("max", "Max", 1.0));
		}
	}

	public Uquad() {
		super(new UquadMetadata());
	}

	@Override
	protected double lower() {
		return d(0);
	}

	@Override
	protected double upper() {
		return d(1);
	}

	private double c() {
		return (d(0) + d(1)) / 2;
	}

	private double k() {
		// 12 / w^3 normalizes the density, because the integral of (x - c)^2 over the interval is
		// w^3 / 12.
		return 12 / Math.pow(d(1) - d(0), 3);
	}

	@Override
	public double pdf(double x) {
		return x < d(0) || x > d(1) ? 0 : k() * (x - c()) * (x - c());
	}

	@Override
	public double cdf(double x) {
		// The integral from min is k/3 ((x - c)^3 + (c - min)^3). At the midpoint this gives 4/w^3
		// × w^3/8 = 0.5.
		return x <= d(0) ? 0 : x >= d(1) ? 1 : k() / 3 * (Math.pow(x - c(), 3) + Math.pow(c() - d(0), 3));
	}

	@Override
	public double inv(double p) {
		// Solves the cdf for x. cbrt keeps the sign, so p below 0.5 lands left of c. On [0, 1], p
		// = 0 gives 0.5 + cbrt(-0.125) = 0.
		return c() + Math.cbrt(3 * p / k() - Math.pow(c() - d(0), 3));
	}
}
