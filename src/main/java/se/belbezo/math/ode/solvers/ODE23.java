/*
 * Uses four stages. The weights b equal the last row of a, so the fourth stage is f at t + h on
 * the new solution (first same as last). The vector e provides the error estimate.
 */
package se.belbezo.math.ode.solvers;

import se.belbezo.math.ode.IJavaODEModel2;
import se.belbezo.math.ode.ODEWriter;

/**
 * Bogacki-Shampine 3(2) pair, for non-stiff problems at crude tolerances.
 */
public class ODE23 extends ExplicitRungeKuttaSolver {
	private static final long serialVersionUID = 1L;

	public ODE23(final IJavaODEModel2 model, final ODEWriter writer, final double[] tspan, final double[] y0,
			final double[] abstol, final double rtol) {
		super(model, writer, tspan, y0, abstol, rtol, 2,
				new double[][] { {}, { 0.5 }, { 0, 0.75 }, { 2.0 / 9, 1.0 / 3, 4.0 / 9 } },
				new double[] { 2.0 / 9, 1.0 / 3, 4.0 / 9, 0 },
				new double[] { -5.0 / 72, 1.0 / 12, 1.0 / 9, -1.0 / 8 },
				new double[] { 0, 0.5, 0.75, 1 });
	}
}
