/*
 * Lomax distribution where d(0) is the scale b and d(1) the shape q, in the order the metadata
 * declares them. Density, cdf and quantile are closed forms, and lower() puts the start of the
 * support at zero.
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Pareto distribution of the second kind (Lomax) with scale b and shape q. */
public class Pareto2 extends AbstractDistribution {

	public static class Pareto2Metadata extends FunctionDistributionMetadata {
		public Pareto2Metadata() {
			super("Pareto2", "Pareto (second kind)", "Pareto distribution of the second kind (Lomax) with scale b and shape q",
					par("b", "Scale", 1.0, "0<x"),
					par("q", "Shape", 3.0, "0<x"));
		}
	}

	public Pareto2() {
		super(new Pareto2Metadata());
	}

	@Override
	protected double lower() {
		return 0;
	}

	@Override
	public double pdf(double x) {
		return x < 0 ? 0 : d(1) / d(0) * Math.pow(1 + x / d(0), -d(1) - 1);
	}

	@Override
	public double cdf(double x) {
		return x <= 0 ? 0 : 1 - Math.pow(1 + x / d(0), -d(1));
	}

	@Override
	public double inv(double p) {
		// Solving 1 - (1 + x/b)^-q = p gives x = b((1 - p)^(-1/q) - 1). With b = 1, q = 3 and p =
		// 0.875, this is 0.125^(-1/3) - 1 = 2 - 1 = 1.
		return d(0) * (Math.pow(1 - p, -1 / d(1)) - 1);
	}
}
