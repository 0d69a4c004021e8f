package se.belbezo.math.ode.solvers;

import se.belbezo.math.ode.IJavaODEModel2;
import se.belbezo.math.ode.ODEWriter;

/**
 * Embedded explicit Runge-Kutta pair given by its tableau: a, weights b of the propagated
 * solution, e = b - bhat for the error estimate, nodes c. The last stage must be evaluated at
 * t + h on the new solution when the pair is FSAL (first same as last).
 */
public abstract class ExplicitRungeKuttaSolver extends StepSolver {
	private static final long serialVersionUID = 1L;

	private final double[][] a;
	private final double[] b;
	private final double[] e;
	private final double[] c;
	private final int order;

	protected ExplicitRungeKuttaSolver(final IJavaODEModel2 model, final ODEWriter writer, final double[] tspan,
			final double[] y0, final double[] abstol, final double rtol, final int order, final double[][] a,
			final double[] b, final double[] e, final double[] c) {
		super(model, writer, tspan, y0, abstol, rtol);
		this.order = order;
		this.a = a;
		this.b = b;
		this.e = e;
		this.c = c;
	}

	@Override
	protected int getOrder() {
		return order;
	}

	@Override
	protected double step(final double t, final double[] y, final double[] f, final double h, final double[] ynew,
			final double[] fnew) {
		final int n = y.length;
		final int stages = c.length;
		final double[][] k = new double[stages][];
		k[0] = f;
		for (int s = 1; s < stages; s++) {
			final double[] ys = y.clone();
			for (int j = 0; j < s; j++) {
				if (a[s][j] != 0) {
					for (int i = 0; i < n; i++) {
						ys[i] += h * a[s][j] * k[j][i];
					}
				}
			}
			k[s] = ode.feval(t + c[s] * h, ys);
			nfevals++;
		}
		final double[] err = new double[n];
		for (int i = 0; i < n; i++) {
			double yi = y[i];
			double ei = 0;
			for (int s = 0; s < stages; s++) {
				yi += h * b[s] * k[s][i];
				ei += h * e[s] * k[s][i];
			}
			ynew[i] = yi;
			err[i] = ei;
		}
		final double[] fn = ode.feval(t + h, ynew);
		nfevals++;
		System.arraycopy(fn, 0, fnew, 0, n);
		return n == 0 ? 0 : errorNorm(err, y, ynew);
	}
}
