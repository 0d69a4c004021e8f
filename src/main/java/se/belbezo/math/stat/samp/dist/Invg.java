/*
 * Computes the inverse Gaussian density and distribution directly from mu and lambda, with support
 * starting at 0. The quantile is inherited from the base class.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.special.Erf;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Inverse Gaussian distribution with mean mu and shape lambda. */
public class Invg extends AbstractDistribution {

	public static class InvgMetadata extends FunctionDistributionMetadata {
		public InvgMetadata() {
			super("Invg", "Inverse Gaussian", "Inverse Gaussian distribution with mean mu and shape lambda",
					par("mu", "Mean", 1.0, "0<x"),
					par("lambda", "Shape", 1.0, "0<x"));
		}
	}

	public Invg() {
		super(new InvgMetadata());
	}

	@Override
	protected double lower() {
		return 0;
	}

	@Override
	public double pdf(double x) {
		double m = d(0), l = d(1);
		return x <= 0 ? 0 : Math.sqrt(l / (2 * Math.PI * x * x * x)) * Math.exp(-l * (x - m) * (x - m) / (2 * m * m * x));
	}

	@Override
	public double cdf(double x) {
		if (x <= 0)
			return 0;
		double m = d(0), l = d(1), r = Math.sqrt(l / x);
		// tail is Φ(−r(x/mu + 1)) computed through erfc.
		double tail = 0.5 * Erf.erfc(r * (x / m + 1) / Math.sqrt(2));
		// exp(2 lambda / mu) on its own can overflow for large lambda / mu even when tail is tiny,
		// so the product is formed as a single exponent. A zero tail adds 0 without taking ln 0.
		return phi(r * (x / m - 1)) + (tail > 0 ? Math.exp(2 * l / m + Math.log(tail)) : 0);
	}
}
