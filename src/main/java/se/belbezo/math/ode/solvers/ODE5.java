/*
 * Advances the fifth-order Dormand-Prince solution with a fixed step: the six stages of the 5(4)
 * pair, without the seventh stage and the error weights that ODE45 adds.
 */
package se.belbezo.math.ode.solvers;

import se.belbezo.math.ode.IJavaODEModel2;
import se.belbezo.math.ode.ODEWriter;

/**
 * Dormand-Prince method, order 5.
 */
public class ODE5 extends FixedStepSolver {
	private static final long serialVersionUID = 1L;

	public ODE5(final IJavaODEModel2 model, final ODEWriter writer, final double[] tspan, final double[] y0, final double h) {
		// The zero weight for stage two means that stage only feeds the later stages.
		super(model, writer, tspan, y0, h,
				new double[][] { {}, { 1.0 / 5 }, { 3.0 / 40, 9.0 / 40 }, { 44.0 / 45, -56.0 / 15, 32.0 / 9 }, { 19372.0 / 6561, -25360.0 / 2187, 64448.0 / 6561, -212.0 / 729 }, { 9017.0 / 3168, -355.0 / 33, 46732.0 / 5247, 49.0 / 176, -5103.0 / 18656 } },
				new double[] { 35.0 / 384, 0, 500.0 / 1113, 125.0 / 192, -2187.0 / 6784, 11.0 / 84 },
				new double[] { 0, 1.0 / 5, 3.0 / 10, 4.0 / 5, 8.0 / 9, 1 });
	}
}
