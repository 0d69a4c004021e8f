/*
 * Sets up the Bogacki-Shampine third-order tableau for the fixed-step base solver: the stage
 * coefficients, weights 2/9, 1/3, 4/9 and nodes 0, 1/2, 3/4.
 */
package se.belbezo.math.ode.solvers;

import se.belbezo.math.ode.IJavaODEModel2;
import se.belbezo.math.ode.ODEWriter;

/**
 * Bogacki-Shampine method, order 3.
 */
public class ODE3 extends FixedStepSolver {
	private static final long serialVersionUID = 1L;

	public ODE3(final IJavaODEModel2 model, final ODEWriter writer, final double[] tspan, final double[] y0, final double h) {
		super(model, writer, tspan, y0, h,
				new double[][] { {}, { 0.5 }, { 0, 0.75 } },
				new double[] { 2.0 / 9, 1.0 / 3, 4.0 / 9 },
				new double[] { 0, 0.5, 0.75 });
	}
}
