/*
 * Location-scale Student t. A standard TDistribution on d(2) degrees of freedom does the work, and
 * pdf, cdf and inv shift by mu = d(0) and scale by sigma = d(1) around it.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.RealDistribution;
import org.apache.commons.math3.distribution.TDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Student t distribution with location mu, scale sigma and nu degrees of freedom. */
public class Tls extends AbstractDistribution {

	public static class TlsMetadata extends FunctionDistributionMetadata {
		public TlsMetadata() {
			super("Tls", "t location-scale", "Student t distribution with location mu, scale sigma and nu degrees of freedom",
					par("mu", "Location", 0.0, null),
					par("sigma", "Scale", 1.0, "0<x"),
					par("nu", "Degrees of freedom", 5.0, "0<x"));
		}
	}

	public Tls() {
		super(new TlsMetadata());
	}

	@Override
	protected RealDistribution createReal() {
		// Only nu goes to the library; location and scale are applied in the methods below.
		return new TDistribution(NO_RNG, d(2));
	}

	@Override
	public double pdf(double x) {
		// Density of the standardized value, divided by sigma so that the result still integrates
		// to 1.
		return real().density((x - d(0)) / d(1)) / d(1);
	}

	@Override
	public double cdf(double x) {
		return real().cumulativeProbability((x - d(0)) / d(1));
	}

	@Override
	public double inv(double p) {
		// Maps the standard quantile back as mu + sigma times it. Since t is symmetric, p = 0.5
		// gives mu.
		return d(0) + d(1) * real().inverseCumulativeProbability(p);
	}
}
