package se.belbezo.math.optim;

/**
 * A scalar function of several variables, to be minimised.
 */
public abstract class AbstractFun {

	public abstract double feval(double[] x);
}
