package se.belbezo.math.ode;

/**
 * A system of ordinary differential equations dy/dt = f(t, y).
 */
public interface ODE {

	/** The derivative f(t, y), in a new array. */
	double[] feval(double t, double[] y);
}
