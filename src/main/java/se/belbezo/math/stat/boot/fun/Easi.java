/*
 * Adapts Sensitivity.easi to bootstrapping: compute passes the y and x that eval builds, all runs
 * or a resample, straight through.
 */
package se.belbezo.math.stat.boot.fun;

import se.belbezo.math.stat.sensitivity.Sensitivity;

/** Bootstrap function of {@link Sensitivity#easi(double[], double[][])}. */
public class Easi extends AbstractBootFun {

	public Easi(double[] y, double[][] x) {
		super(y, x);
	}

	@Override
	protected double[] compute(double[] y, double[][] x) {
		return Sensitivity.easi(y, x);
	}
}
