/*
 * Restricts a normal law to [min, max] by dividing by the normal probability mass inside that
 * interval. z standardizes x, mass gives the divisor, and pdf, cdf and inv each build on them.
 */
package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Normal distribution with mean mu and standard deviation sigma, restricted to [min, max]. */
public class NormTrunc extends AbstractDistribution {

	public static class NormTruncMetadata extends FunctionDistributionMetadata {
		public NormTruncMetadata() {
			super("NormTrunc", "Truncated normal", "Normal distribution with mean mu and standard deviation sigma, restricted to [min, max]",
					par("mu", "Mean", 0.0, null),
					par("sigma", "Standard deviation", 1.0, "0<x"),
					par("min", "Min", -1.0, null),
					par("max", "Max", 1.0, null));
		}
	}

	public NormTrunc() {
		super(new NormTruncMetadata());
	}

	private double z(double x) {
		return (x - d(0)) / d(1);
	}

	private double mass() {
		// With mu 0, sigma 1, min −1 and max 1, the mass is about 0.8413 − 0.1587 = 0.6827.
		return phi(z(d(3))) - phi(z(d(2)));
	}

	@Override
	protected double lower() {
		return d(2);
	}

	@Override
	protected double upper() {
		return d(3);
	}

	@Override
	public double pdf(double x) {
		return x < d(2) || x > d(3) ? 0 : normPdf(z(x)) / d(1) / mass();
	}

	@Override
	public double cdf(double x) {
		return x <= d(2) ? 0 : x >= d(3) ? 1 : (phi(z(x)) - phi(z(d(2)))) / mass();
	}

	@Override
	public double inv(double p) {
		// Maps p linearly onto the untruncated cdf range between min and max, then inverts there.
		// In the example above, p = 0.5 reaches 0.1587 + 0.3413 = 0.5 and returns 0.
		return d(0) + d(1) * phiInv(phi(z(d(2))) + p * mass());
	}
}
