/*
 * Closed-form Gompertz law on x ≥ 0 with shape d(0) and scale d(1). lower() returns 0, and inv
 * solves the cdf for x.
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Gompertz distribution with shape eta and scale b: F = 1 - exp(-eta (exp(b x) - 1)). */
public class Gom extends AbstractDistribution {

	public static class GompertzMetadata extends FunctionDistributionMetadata {
		public GompertzMetadata() {
			super("Gom", "Gompertz", "Gompertz distribution with shape eta and scale b: F = 1 - exp(-eta (exp(b x) - 1))",
					par("eta", "Shape", 1.0, "0<x"),
					par("b", "Scale", 1.0, "0<x"));
		}
	}

	public Gom() {
		super(new GompertzMetadata());
	}

	@Override
	protected double lower() {
		return 0;
	}

	@Override
	public double pdf(double x) {
		double e = Math.exp(d(1) * x);
		// e is computed before the sign test but is used only when x ≥ 0; at x = 0 the density is
		// d(0)·d(1).
		return x < 0 ? 0 : d(1) * d(0) * e * Math.exp(-d(0) * (e - 1));
	}

	@Override
	public double cdf(double x) {
		return x <= 0 ? 0 : 1 - Math.exp(-d(0) * (Math.exp(d(1) * x) - 1));
	}

	@Override
	public double inv(double p) {
		// From p = 1 - exp(-η(e^(bx) - 1)) it follows that e^(bx) = 1 - ln(1 - p)/η. With η = b =
		// 1 and p = 1 - e^-1, the result is ln 2 ≈ 0.693.
		return Math.log(1 - Math.log(1 - p) / d(0)) / d(1);
	}
}
