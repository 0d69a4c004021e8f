package se.belbezo.math.stat.samp.dist;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;

/** Rice distribution with noncentrality nu and scale sigma. */
public class Rice extends AbstractDistribution {

	public static class RiceMetadata extends FunctionDistributionMetadata {
		public RiceMetadata() {
			super("Rice", "Rice", "Rice distribution with noncentrality nu and scale sigma",
					par("nu", "Noncentrality", 1.0, "0<=x"),
					par("sigma", "Scale", 1.0, "0<x"));
		}
	}

	public Rice() {
		super(new RiceMetadata());
	}

	/** (x / sigma)^2 is noncentral chi-square with 2 degrees of freedom and noncentrality (nu / sigma)^2. */
	private double lambda() {
		return d(0) * d(0) / (d(1) * d(1));
	}

	@Override
	protected double lower() {
		return 0;
	}

	@Override
	public double pdf(double x) {
		double t = x / d(1);
		return x <= 0 ? 0 : Ncx2.pdf(t * t, 2, lambda()) * 2 * t / d(1);
	}

	@Override
	public double cdf(double x) {
		double t = x / d(1);
		return x <= 0 ? 0 : Ncx2.cdf(t * t, 2, lambda());
	}
}
