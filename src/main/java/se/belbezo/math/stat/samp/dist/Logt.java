/*
 * Places a commons-math triangular distribution on ln x with corners ln min, ln mode and ln max,
 * then maps density, probabilities and quantiles back to x. log casts the base class's real
 * distribution to TriangularDistribution.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.RealDistribution;
import org.apache.commons.math3.distribution.TriangularDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Log-triangular distribution on [min, max] with the given mode: ln x is triangular. */
public class Logt extends AbstractDistribution {

	public static class LogtMetadata extends FunctionDistributionMetadata {
		public LogtMetadata() {
			super("Logt", "Log-triangular", "Log-triangular distribution on [min, max] with the given mode: ln x is triangular",
					autoPar("min", "Min", 0.1),
					autoPar("max", "Max", 10.0),
					par("mode", "Mode", 1.0, "0<x"));
		}
	}

	public Logt() {
		super(new LogtMetadata());
	}

	private TriangularDistribution log() {
		return (TriangularDistribution) real();
	}

	@Override
	protected RealDistribution createReal() {
		// TriangularDistribution takes lower, mode and upper in that order. That is why the mode,
		// which is third in the metadata, is passed second.
		return new TriangularDistribution(NO_RNG, Math.log(d(0)), Math.log(d(2)), Math.log(d(1)));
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
		// Dividing by x is the Jacobian of ln x. The x ≤ 0 guard keeps the log defined.
		return x <= 0 ? 0 : log().density(Math.log(x)) / x;
	}

	@Override
	public double cdf(double x) {
		// Returning 0 at or below min also avoids taking ln of a non-positive x. The defaults 0.1,
		// 1 and 10 are symmetric in logs, so cdf(1) = 0.5 and inv(0.5) = 1.
		return x <= d(0) ? 0 : log().cumulativeProbability(Math.log(x));
	}

	@Override
	public double inv(double p) {
		return Math.exp(log().inverseCumulativeProbability(p));
	}
}
