/*
 * Passes the classical fourth-order Runge-Kutta tableau to the fixed-step base: four stages at
 * nodes 0, 1/2, 1/2, 1, each using only the previous stage, weighted 1/6, 1/3, 1/3, 1/6.
 */
package se.belbezo.math.ode.solvers;

import se.belbezo.math.ode.IJavaODEModel2;
import se.belbezo.math.ode.ODEWriter;

/**
 * Classical Runge-Kutta method, order 4.
 */
public class ODE4 extends FixedStepSolver {
	private static final long serialVersionUID = 1L;

	public ODE4(final IJavaODEModel2 model, final ODEWriter writer, final double[] tspan, final double[] y0, final double h) {
		super(model, writer, tspan, y0, h,
				new double[][] { {}, { 0.5 }, { 0, 0.5 }, { 0, 0, 1 } },
				new double[] { 1.0 / 6, 1.0 / 3, 1.0 / 3, 1.0 / 6 },
				new double[] { 0, 0.5, 0.5, 1 });
	}
}
