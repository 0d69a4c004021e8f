package se.belbezo.math.ode.solvers;

import se.belbezo.math.ode.IJavaODEModel2;
import se.belbezo.math.ode.ODEWriter;

/**
 * TR-BDF2: a trapezoidal stage followed by a second-order backward differentiation stage, written
 * as an L-stable ESDIRK with its embedded third-order error estimate (Hosea and Shampine). For
 * stiff problems at crude tolerances.
 */
public class ODE23tb extends DiagonallyImplicitSolver {
	private static final long serialVersionUID = 1L;

	static final double D = 1.0 - Math.sqrt(2.0) / 2.0;
	static final double W = Math.sqrt(2.0) / 4.0;
	static final double[][] A = { { 0, 0, 0 }, { D, D, 0 }, { W, W, D } };
	static final double[] B = { W, W, D };
	static final double[] BHAT = { (1.0 - W) / 3.0, (3.0 * W + 1.0) / 3.0, D / 3.0 };
	static final double[] C = { 0, 2.0 * D, 1 };

	public ODE23tb(final IJavaODEModel2 model, final ODEWriter writer, final double[] tspan, final double[] y0,
			final double[] abstol, final double rtol) {
		super(model, writer, tspan, y0, abstol, rtol, 2, A, B, BHAT, C);
	}
}
