/*
 * Closed-form generalized Pareto law starting at d(2). pdf and cdf test lower() and upper() first,
 * then use the power form, or the exponential limit when the shape d(0) is 0; inv inverts the same
 * two forms.
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Generalized Pareto distribution with shape xi, scale sigma and location theta. */
public class Gp extends AbstractDistribution {

	public static class GpMetadata extends FunctionDistributionMetadata {
		public GpMetadata() {
			super("Gp", "Generalized Pareto", "Generalized Pareto distribution with shape xi, scale sigma and location theta",
					par("xi", "Shape", 0.1, null),
					par("sigma", "Scale", 1.0, "0<x"),
					par("theta", "Location", 0.0, null));
		}
	}

	public Gp() {
		super(new GpMetadata());
	}

	@Override
	protected double lower() {
		return d(2);
	}

	@Override
	protected double upper() {
		// A negative shape caps the support at θ - σ/ξ; ξ = -0.5, σ = 1 and θ = 0 give 2.
		return d(0) < 0 ? d(2) - d(1) / d(0) : Double.POSITIVE_INFINITY;
	}

	@Override
	public double pdf(double x) {
		if (x < lower() || x > upper())
			return 0;
		double z = (x - d(2)) / d(1), xi = d(0);
		// At x = d(2), z is 0 and both forms give 1/d(1).
		return (xi == 0 ? Math.exp(-z) : Math.pow(1 + xi * z, -1 / xi - 1)) / d(1);
	}

	@Override
	public double cdf(double x) {
		if (x <= lower())
			return 0;
		if (x >= upper())
			return 1;
		double z = (x - d(2)) / d(1), xi = d(0);
		return 1 - (xi == 0 ? Math.exp(-z) : Math.pow(1 + xi * z, -1 / xi));
	}

	@Override
	public double inv(double p) {
		double xi = d(0);
		// Solves 1 - (1 + ξz)^(-1/ξ) = p for z. With ξ = 0 this is -ln(1 - p), so p = 0.5 gives z
		// = ln 2.
		return d(2) + d(1) * (xi == 0 ? -Math.log(1 - p) : (Math.pow(1 - p, -xi) - 1) / xi);
	}
}
