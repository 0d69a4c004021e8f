/*
 * Adapts Sensitivity.src to bootstrapping: compute hands the y and x that eval builds, full or
 * resampled, unchanged to it.
 */
package se.belbezo.math.stat.boot.fun;

import se.belbezo.math.stat.sensitivity.Sensitivity;

/** Bootstrap function of {@link Sensitivity#src(double[], double[][])}. */
public class Src extends AbstractBootFun {

	public Src(double[] y, double[][] x) {
		super(y, x);
	}

	@Override
	protected double[] compute(double[] y, double[][] x) {
		return Sensitivity.src(y, x);
	}
}
