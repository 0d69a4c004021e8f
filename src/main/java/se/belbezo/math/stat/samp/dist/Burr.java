/*
 * Closed-form Burr XII law on x > 0 with shapes d(0) and d(1) and scale d(2). lower() returns 0,
 * and pdf and cdf return 0 for x ≤ 0.
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Burr (type XII) distribution with shapes c and k and scale lambda. */
public class Burr extends AbstractDistribution {

	public static class BurrMetadata extends FunctionDistributionMetadata {
		public BurrMetadata() {
			super("Burr", "Burr", "Burr (type XII) distribution with shapes c and k and scale lambda",
					par("c", "Shape c", 2.0, "0<x"),
					par("k", "Shape k", 1.0, "0<x"),
					par("lambda", "Scale", 1.0, "0<x"));
		}
	}

	public Burr() {
		super(new BurrMetadata());
	}

	@Override
	protected double lower() {
		return 0;
	}

	@Override
	public double pdf(double x) {
		double t = x / d(2);
		return x <= 0 ? 0 : d(0) * d(1) / d(2) * Math.pow(t, d(0) - 1) * Math.pow(1 + Math.pow(t, d(0)), -d(1) - 1);
	}

	@Override
	public double cdf(double x) {
		// With d(0) = 2, d(1) = 1 and d(2) = 1, x = 1 gives 1 - 2^-1 = 0.5.
		return x <= 0 ? 0 : 1 - Math.pow(1 + Math.pow(x / d(2), d(0)), -d(1));
	}

	@Override
	public double inv(double p) {
		// Solves the cdf as (x/d(2))^d(0) = (1 - p)^(-1/d(1)) - 1; with the same values, p = 0.5
		// gives √1 = 1.
		return d(2) * Math.pow(Math.pow(1 - p, -1 / d(1)) - 1, 1 / d(0));
	}
}
