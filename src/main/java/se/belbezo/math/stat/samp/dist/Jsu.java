/*
 * Evaluates Johnson SU through the standard normal: x is scaled by lambda about xi, passed through
 * asinh, then mapped by gamma + delta·u. The support has no bounds.
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Johnson SU distribution with shapes gamma and delta, scale lambda and location xi: gamma + delta asinh((x - xi) / lambda) is standard normal. */
public class Jsu extends AbstractDistribution {

	public static class JsuMetadata extends FunctionDistributionMetadata {
		public JsuMetadata() {
			super("Jsu", "Johnson SU", "Johnson SU distribution with shapes gamma and delta, scale lambda and location xi: gamma + delta asinh((x - xi) / lambda) is standard normal",
					par("gamma", "Gamma", 0.0, null),
					par("delta", "Delta", 1.0, "0<x"),
					par("lambda", "Scale", 1.0, "0<x"),
					par("xi", "Location", 0.0, null));
		}
	}

	public Jsu() {
		super(new JsuMetadata());
	}

	/**
	 * Inverse hyperbolic sine written in its log form, because java.lang.Math has sinh but no
	 * asinh.
	 */
	private static double asinh(double t) {
		return Math.log(t + Math.sqrt(t * t + 1));
	}

	@Override
	public double pdf(double x) {
		double t = (x - d(3)) / d(2);
		// delta / (lambda √(1 + t²)) is the derivative of the transform with respect to x.
		return d(1) / (d(2) * Math.sqrt(1 + t * t)) * normPdf(d(0) + d(1) * asinh(t));
	}

	@Override
	public double cdf(double x) {
		return phi(d(0) + d(1) * asinh((x - d(3)) / d(2)));
	}

	@Override
	public double inv(double p) {
		// sinh undoes asinh. With gamma 0, delta 1, lambda 1 and xi 0, p = 0.5 maps to 0.
		return d(3) + d(2) * Math.sinh((phiInv(p) - d(0)) / d(1));
	}
}
