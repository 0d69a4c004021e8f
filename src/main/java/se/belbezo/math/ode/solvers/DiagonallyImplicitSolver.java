package se.belbezo.math.ode.solvers;

import se.belbezo.math.ode.IJavaODEModel2;
import se.belbezo.math.ode.ODEWriter;

/**
 * Singly diagonally implicit Runge-Kutta method with an explicit first stage (ESDIRK), given by
 * its tableau: every implicit stage z_s = y + h·sum_{j&lt;s} a_sj·k_j + h·gamma·f(t + c_s·h, z_s)
 * is solved by a simplified Newton iteration with W = I - h·gamma·J, J being estimated once per
 * step. The error estimate, by default h·sum (b - bhat)·k, is filtered through W^-1.
 */
public abstract class DiagonallyImplicitSolver extends ImplicitStepSolver {
	private static final long serialVersionUID = 1L;

	private static final int MAX_NEWTON = 6;

	private final double[][] a;
	private final double[] b;
	private final double[] bhat;
	private final double[] c;
	private final double gamma;
	private final int order;

	protected DiagonallyImplicitSolver(final IJavaODEModel2 model, final ODEWriter writer, final double[] tspan,
			final double[] y0, final double[] abstol, final double rtol, final int order, final double[][] a,
			final double[] b, final double[] bhat, final double[] c) {
		super(model, writer, tspan, y0, abstol, rtol);
		this.order = order;
		this.a = a;
		this.b = b;
		this.bhat = bhat;
		this.c = c;
		this.gamma = a[a.length - 1][a.length - 1];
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
		jacobian(t, y, f);
		factorize(h * gamma);
		final double[][] k = new double[stages][];
		k[0] = f;
		double[] z = y;
		for (int s = 1; s < stages; s++) {
			final double[] base = y.clone();
			for (int j = 0; j < s; j++) {
				for (int i = 0; i < n; i++) {
					base[i] += h * a[s][j] * k[j][i];
				}
			}
			// predictor: the previous stage value
			z = z.clone();
			final double ts = t + c[s] * h;
			boolean converged = false;
			for (int it = 0; it < MAX_NEWTON && !converged; it++) {
				final double[] fz = ode.feval(ts, z);
				nfevals++;
				final double[] r = new double[n];
				for (int i = 0; i < n; i++) {
					r[i] = base[i] + h * gamma * fz[i] - z[i];
				}
				final double[] dz = solveW(r);
				for (int i = 0; i < n; i++) {
					z[i] += dz[i];
				}
				converged = errorNorm(dz, y, z) < 1e-3;
			}
			if (!converged) {
				return Double.POSITIVE_INFINITY;
			}
			k[s] = new double[n];
			for (int i = 0; i < n; i++) {
				k[s][i] = (z[i] - base[i]) / (h * gamma);
			}
		}
		for (int i = 0; i < n; i++) {
			double yi = y[i];
			for (int s = 0; s < stages; s++) {
				yi += h * b[s] * k[s][i];
			}
			ynew[i] = yi;
		}
		final double[] fn = ode.feval(t + h, ynew);
		nfevals++;
		System.arraycopy(fn, 0, fnew, 0, n);
		// filtered through W^-1, which damps the overestimate in the stiff components
		return errorNorm(solveW(error(t, y, f, h, ynew, fnew, k)), y, ynew);
	}

	/** Local error estimate of the step: h·sum (b - bhat)·k. */
	protected double[] error(final double t, final double[] y, final double[] f, final double h, final double[] ynew,
			final double[] fnew, final double[][] k) {
		final double[] err = new double[y.length];
		for (int i = 0; i < y.length; i++) {
			for (int s = 0; s < k.length; s++) {
				err[i] += h * (b[s] - bhat[s]) * k[s][i];
			}
		}
		return err;
	}
}
