package se.belbezo.math.ode.solvers;

import se.belbezo.math.ode.IJavaODEModel2;
import se.belbezo.math.ode.ODEWriter;

/**
 * Modified Rosenbrock method of order 2 with an error estimate of order 3 (Shampine and Reichelt),
 * for stiff problems at crude tolerances. Linearly implicit: each step solves three linear
 * systems with W = I - h·d·J and needs no Newton iteration.
 */
public class ODE23s extends ImplicitStepSolver {
	private static final long serialVersionUID = 1L;

	private static final double D = 1.0 / (2.0 + Math.sqrt(2.0));
	private static final double E32 = 6.0 + Math.sqrt(2.0);

	public ODE23s(final IJavaODEModel2 model, final ODEWriter writer, final double[] tspan, final double[] y0,
			final double[] abstol, final double rtol) {
		super(model, writer, tspan, y0, abstol, rtol);
	}

	@Override
	protected int getOrder() {
		return 2;
	}

	@Override
	protected double step(final double t, final double[] y, final double[] f0, final double h, final double[] ynew,
			final double[] fnew) {
		final int n = y.length;
		jacobian(t, y, f0);
		factorize(h * D);
		final double[] k1 = solveW(f0);
		final double[] y1 = new double[n];
		for (int i = 0; i < n; i++) {
			y1[i] = y[i] + 0.5 * h * k1[i];
		}
		final double[] f1 = ode.feval(t + 0.5 * h, y1);
		final double[] r = new double[n];
		for (int i = 0; i < n; i++) {
			r[i] = f1[i] - k1[i];
		}
		final double[] k2 = solveW(r);
		for (int i = 0; i < n; i++) {
			k2[i] += k1[i];
			ynew[i] = y[i] + h * k2[i];
		}
		final double[] f2 = ode.feval(t + h, ynew);
		nfevals += 2;
		for (int i = 0; i < n; i++) {
			r[i] = f2[i] - E32 * (k2[i] - f1[i]) - 2.0 * (k1[i] - f0[i]);
		}
		final double[] k3 = solveW(r);
		final double[] err = new double[n];
		for (int i = 0; i < n; i++) {
			err[i] = h / 6.0 * (k1[i] - 2.0 * k2[i] + k3[i]);
		}
		System.arraycopy(f2, 0, fnew, 0, n);
		return errorNorm(err, y, ynew);
	}
}
