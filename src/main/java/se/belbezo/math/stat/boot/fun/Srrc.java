/*
 * Adapts Sensitivity.srrc to bootstrapping: compute passes the y and x that eval builds, all runs
 * or a resample, straight through.
 */
package se.belbezo.math.stat.boot.fun;

import se.belbezo.math.stat.sensitivity.Sensitivity;

/** Bootstrap function of {@link Sensitivity#srrc(double[], double[][])}. */
public class Srrc extends AbstractBootFun {

	public Srrc(double[] y, double[][] x) {
		super(y, x);
	}

	@Override
	protected double[] compute(double[] y, double[][] x) {
		return Sensitivity.srrc(y, x);
	}
}
