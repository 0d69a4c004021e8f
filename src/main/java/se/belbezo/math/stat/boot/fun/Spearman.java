/*
 * Adapts Sensitivity.spearman to bootstrapping, so Bootci can evaluate it on all runs and on each
 * resample of runs that eval builds.
 */
package se.belbezo.math.stat.boot.fun;

import se.belbezo.math.stat.sensitivity.Sensitivity;

/** Bootstrap function of {@link Sensitivity#spearman(double[], double[][])}. */
public class Spearman extends AbstractBootFun {

	public Spearman(double[] y, double[][] x) {
		super(y, x);
	}

	@Override
	protected double[] compute(double[] y, double[][] x) {
		return Sensitivity.spearman(y, x);
	}
}
