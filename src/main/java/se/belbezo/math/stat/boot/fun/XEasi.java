/*
 * Adapts Sensitivity.xeasi to bootstrapping: compute hands the y and x that eval builds, full or
 * resampled, unchanged to it.
 */
package se.belbezo.math.stat.boot.fun;

import se.belbezo.math.stat.sensitivity.Sensitivity;

/** Bootstrap function of {@link Sensitivity#xeasi(double[], double[][])}. */
public class XEasi extends AbstractBootFun {

	public XEasi(double[] y, double[][] x) {
		super(y, x);
	}

	@Override
	protected double[] compute(double[] y, double[][] x) {
		return Sensitivity.xeasi(y, x);
	}
}
