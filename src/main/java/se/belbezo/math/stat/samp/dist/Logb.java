/*
 * Maps x on [min, max] to u = ln(x / min) / ln(max / min) in [0, 1] and evaluates a commons-math
 * beta distribution with shapes alpha and beta at u. w supplies the log width, and the quantile
 * maps back by exponentiation.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.BetaDistribution;
import org.apache.commons.math3.distribution.RealDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Log-beta distribution on [min, max]: ln x is beta with shapes alpha and beta between ln min and ln max. */
public class Logb extends AbstractDistribution {

	public static class LogbMetadata extends FunctionDistributionMetadata {
		public LogbMetadata() {
			super("Logb", "Log-beta", "Log-beta distribution on [min, max]: ln x is beta with shapes alpha and beta between ln min and ln max",
					par("alpha", "Alpha", 2.0, "0<x"),
					par("beta", "Beta", 2.0, "0<x"),
					autoPar("min", "Min", 0.1),
					autoPar("max", "Max", 10.0));
		}
	}

	public Logb() {
		super(new LogbMetadata());
	}

	@Override
	protected RealDistribution createReal() {
		return new BetaDistribution(NO_RNG, d(0), d(1));
	}

	/**
	 * Width of the support on the log scale. It assumes 0 < min < max, so that the log is finite
	 * and positive.
	 */
	private double w() {
		return Math.log(d(3) / d(2));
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
		// The factor 1 / (w x) is du/dx, which converts the beta density in u into a density in x.
		return x <= d(2) || x >= d(3) ? 0 : real().density(Math.log(x / d(2)) / w()) / (w() * x);
	}

	@Override
	public double cdf(double x) {
		return x <= d(2) ? 0 : x >= d(3) ? 1 : real().cumulativeProbability(Math.log(x / d(2)) / w());
	}

	@Override
	public double inv(double p) {
		// With the defaults min 0.1 and max 10, w = ln 100. The beta(2, 2) median 0.5 then maps to
		// 0.1 e^(ln 10) = 1.
		return d(2) * Math.exp(w() * real().inverseCumulativeProbability(p));
	}
}
