/*
 * Uses one stage with weight 1 at node 0. Each step is therefore y + h·f(t, y), with one model
 * call.
 */
package se.belbezo.math.ode.solvers;

import se.belbezo.math.ode.IJavaODEModel2;
import se.belbezo.math.ode.ODEWriter;

/**
 * Euler's method, order 1.
 */
public class ODE1 extends FixedStepSolver {
	private static final long serialVersionUID = 1L;

	public ODE1(final IJavaODEModel2 model, final ODEWriter writer, final double[] tspan, final double[] y0, final double h) {
		super(model, writer, tspan, y0, h,
				new double[][] { {} },
				new double[] { 1 },
				new double[] { 0 });
	}
}
