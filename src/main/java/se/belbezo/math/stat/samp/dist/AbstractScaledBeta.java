/*
 * Stretches a Commons Math beta on [0, 1] onto [lower(), upper()] by x = lower + width u: the
 * density is divided by the width, and the cdf and quantile shift and scale. The unit beta is
 * cached per parameter array.
 */
package se.belbezo.math.stat.samp.dist;

import org.apache.commons.math3.distribution.BetaDistribution;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** A beta distribution stretched onto [min, max]; subclasses give the shapes and the bounds. */
public abstract class AbstractScaledBeta extends AbstractDistribution {

	protected AbstractScaledBeta(FunctionDistributionMetadata metadata) {
		super(metadata);
	}

	protected abstract double alpha();

	protected abstract double beta();

	@Override
	protected abstract double lower();

	@Override
	protected abstract double upper();

	private BetaDistribution cached;

	private Object[] cachedFor;

	/** The beta distribution on [0, 1], made again when a parameter has changed. */
	private BetaDistribution beta01() {
		Object[] pars = getPars();
		// getPars returns a copy, and Arrays.equals compares elements, so setting equal values
		// again reuses the cached beta.
		if (cached == null || !java.util.Arrays.equals(pars, cachedFor)) {
			cached = new BetaDistribution(NO_RNG, alpha(), beta());
			cachedFor = pars;
		}
		return cached;
	}

	@Override
	public double pdf(double x) {
		double w = upper() - lower();
		// On [2, 6], x = 3 maps to u = 0.25, and the density there is divided by the width 4.
		return x < lower() || x > upper() ? 0 : beta01().density((x - lower()) / w) / w;
	}

	@Override
	public double cdf(double x) {
		return x <= lower() ? 0 : x >= upper() ? 1 : beta01().cumulativeProbability((x - lower()) / (upper() - lower()));
	}

	@Override
	public double inv(double p) {
		// With a symmetric beta on [2, 6], p = 0.5 gives 2 + 4 * 0.5 = 4.
		return lower() + (upper() - lower()) * beta01().inverseCumulativeProbability(p);
	}

	@Override
	public AbstractScaledBeta clone() {
		AbstractScaledBeta d = (AbstractScaledBeta) super.clone();
		// The clone builds its own beta instead of sharing this one's.
		d.cached = null;
		return d;
	}
}
