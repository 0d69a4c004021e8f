package se.belbezo.math.ode.solvers.interpolation;

/**
 * Interpolates the solution within the last step, from (t, y, yp) to (tnew, ynew, ypnew).
 */
public interface INtrp {

	double[] ntrp(double tinterp, double t, double[] y, double[] yp, double tnew, double[] ynew, double[] ypnew);
}
