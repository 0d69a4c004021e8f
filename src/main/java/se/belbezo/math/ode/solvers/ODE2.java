/*
 * Uses two stages. The second evaluates f at t + h on the Euler value y + h·k1. The step averages
 * both slopes with weight one half each.
 */
package se.belbezo.math.ode.solvers;

import se.belbezo.math.ode.IJavaODEModel2;
import se.belbezo.math.ode.ODEWriter;

/**
 * Heun's method, order 2.
 */
public class ODE2 extends FixedStepSolver {
	private static final long serialVersionUID = 1L;

	public ODE2(final IJavaODEModel2 model, final ODEWriter writer, final double[] tspan, final double[] y0, final double h) {
		super(model, writer, tspan, y0, h,
				new double[][] { {}, { 1 } },
				new double[] { 0.5, 0.5 },
				new double[] { 0, 1 });
	}
}
