package se.belbezo.math.ode.solvers;

import se.belbezo.math.ode.IJavaODEModel2;
import se.belbezo.math.ode.ODEWriter;

/**
 * Trapezoidal rule, for moderately stiff problems without numerical damping. Its local error
 * h^3/12·y''' is estimated from f at both ends and at the midpoint of the cubic interpolant.
 */
public class ODE23t extends DiagonallyImplicitSolver {
	private static final long serialVersionUID = 1L;

	public ODE23t(final IJavaODEModel2 model, final ODEWriter writer, final double[] tspan, final double[] y0,
			final double[] abstol, final double rtol) {
		super(model, writer, tspan, y0, abstol, rtol, 2,
				new double[][] { { 0, 0 }, { 0.5, 0.5 } },
				new double[] { 0.5, 0.5 },
				new double[] { 0, 1 },
				new double[] { 0, 1 });
	}

	@Override
	protected double[] error(final double t, final double[] y, final double[] f, final double h, final double[] ynew,
			final double[] fnew, final double[][] k) {
		final int n = y.length;
		final double[] ymid = new double[n];
		for (int i = 0; i < n; i++) {
			ymid[i] = 0.5 * (y[i] + ynew[i]) + h / 8.0 * (f[i] - fnew[i]);
		}
		final double[] fmid = ode.feval(t + 0.5 * h, ymid);
		nfevals++;
		final double[] err = new double[n];
		for (int i = 0; i < n; i++) {
			err[i] = h / 3.0 * (fnew[i] - 2.0 * fmid[i] + f[i]);
		}
		return err;
	}
}
