/*
 * Adapts Sensitivity.pcc to bootstrapping: compute hands the y and x that eval builds, full or
 * resampled, unchanged to it.
 */
package se.belbezo.math.stat.boot.fun;

import se.belbezo.math.stat.sensitivity.Sensitivity;

/** Bootstrap function of {@link Sensitivity#pcc(double[], double[][])}. */
public class Pcc extends AbstractBootFun {

	public Pcc(double[] y, double[][] x) {
		super(y, x);
	}

	@Override
	protected double[] compute(double[] y, double[][] x) {
		return Sensitivity.pcc(y, x);
	}
}
