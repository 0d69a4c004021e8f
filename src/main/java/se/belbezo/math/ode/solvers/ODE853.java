/*
 * Takes one Dormand-Prince 8(5,3) step at a time for the variable-step loop in StepSolver. The
 * twelve-stage tableau is read into plain doubles from Commons Math when the class loads, and the
 * error of each step comes from the Commons Math estimator. prepare must run before step, since
 * step uses the estimator it builds; each step costs twelve evaluations of f.
 */
package se.belbezo.math.ode.solvers;

import org.apache.commons.math3.ode.nonstiff.DormandPrince853FieldIntegrator;
import org.apache.commons.math3.ode.nonstiff.DormandPrince853Integrator;
import org.apache.commons.math3.util.Decimal64;
import org.apache.commons.math3.util.Decimal64Field;

import se.belbezo.math.ode.IJavaODEModel2;
import se.belbezo.math.ode.ODEWriter;

/**
 * Dormand-Prince 8(5,3) method, for non-stiff problems at stringent tolerances. The tableau and
 * the error estimator are those of Commons Math.
 */
public class ODE853 extends StepSolver {
	private static final long serialVersionUID = 1L;

	private static final int STAGES = 12;
	private static final double[] C = new double[STAGES];
	private static final double[][] A = new double[STAGES][];
	private static final double[] B = new double[STAGES];

	static {
		// Only the tableau is read from this integrator; its step bounds and tolerances of 1 play
		// no part.
		final DormandPrince853FieldIntegrator<Decimal64> tableau = new DormandPrince853FieldIntegrator<Decimal64>(
				Decimal64Field.getInstance(), 1, 1, 1, 1);
		final Decimal64[] c = tableau.getC();
		final Decimal64[][] a = tableau.getA();
		final Decimal64[] b = tableau.getB();
		// Commons Math leaves out the first stage, whose node is 0 and whose row is empty, so
		// stage s reads index s-1 of c and a.
		A[0] = new double[0];
		for (int s = 0; s < STAGES; s++) {
			B[s] = b[s].getReal();
			if (s > 0) {
				C[s] = c[s - 1].getReal();
				A[s] = new double[s];
				for (int j = 0; j < s; j++) {
					A[s][j] = a[s - 1][j].getReal();
				}
			}
		}
	}

	/** Gives access to the error estimator of Commons Math. */
	private static final class Estimator extends DormandPrince853Integrator {
		Estimator(final int n, final double[] abstol, final double rtol) {
			// mainSetDimension is set here because estimateError sums over that many components,
			// and this integrator never runs integrate to set it.
			super(0, Double.MAX_VALUE, abstol, filled(n, rtol));
			mainSetDimension = n;
		}

		double estimate(final double[][] k, final double[] y0, final double[] y1, final double h) {
			return estimateError(k, y0, y1, h);
		}

		private static double[] filled(final int n, final double value) {
			final double[] a = new double[n];
			java.util.Arrays.fill(a, value);
			return a;
		}
	}

	private Estimator estimator;

	public ODE853(final IJavaODEModel2 model, final ODEWriter writer, final double[] tspan, final double[] y0,
			final double[] abstol, final double rtol) {
		super(model, writer, tspan, y0, abstol, rtol);
	}

	@Override
	protected int getOrder() {
		// The step size scales with err^(-1/8): an error norm of 0.5 sets the next step to
		// 0.8·2^(1/8) ≈ 0.87 times the current one.
		return 7;
	}

	@Override
	protected void prepare(final int n) {
		estimator = new Estimator(n, abstol, rtol);
	}

	@Override
	protected double step(final double t, final double[] y, final double[] f, final double h, final double[] ynew,
			final double[] fnew) {
		final int n = y.length;
		final double[][] k = new double[STAGES][];
		k[0] = f;
		for (int s = 1; s < STAGES; s++) {
			final double[] ys = y.clone();
			for (int j = 0; j < s; j++) {
				// Zero coefficients, common in this tableau, are skipped.
				if (A[s][j] != 0) {
					for (int i = 0; i < n; i++) {
						ys[i] += h * A[s][j] * k[j][i];
					}
				}
			}
			k[s] = ode.feval(t + C[s] * h, ys);
			nfevals++;
		}
		for (int i = 0; i < n; i++) {
			double yi = y[i];
			for (int s = 0; s < STAGES; s++) {
				yi += h * B[s] * k[s][i];
			}
			ynew[i] = yi;
		}
		// fnew is f at the new point, which the caller passes back as f, and so as stage k[0], for
		// the next step.
		final double[] fn = ode.feval(t + h, ynew);
		nfevals++;
		System.arraycopy(fn, 0, fnew, 0, n);
		// updateAbsTol may have raised the tolerances since prepare
		if (autoupdateabstol) {
			estimator = new Estimator(n, abstol, rtol);
		}
		return estimator.estimate(k, y, ynew, h);
	}
}
