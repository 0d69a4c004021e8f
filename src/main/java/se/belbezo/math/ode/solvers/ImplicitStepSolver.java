package se.belbezo.math.ode.solvers;

import org.la4j.matrix.sparse.CCSMatrix;

import se.belbezo.math.ode.AbstractNumjac;
import se.belbezo.math.ode.IJavaODEModel2;
import se.belbezo.math.ode.ODEWriter;
import se.belbezo.math.umfpack.ILinearSystemSolver;

/**
 * Base of the stiff solvers: estimates the Jacobian J by finite differences (dense or sparse, by
 * sparsity mode) and factorizes the iteration matrix W = I - h·gamma·J with the linear solver of
 * the sparsity mode.
 */
public abstract class ImplicitStepSolver extends StepSolver {
	private static final long serialVersionUID = 1L;

	private AbstractNumjac<?> numjac;
	private ILinearSystemSolver linearSolver;
	private double[] thresh;
	private Object jacobian;

	protected ImplicitStepSolver(final IJavaODEModel2 model, final ODEWriter writer, final double[] tspan,
			final double[] y0, final double[] abstol, final double rtol) {
		super(model, writer, tspan, y0, abstol, rtol);
	}

	@Override
	protected void prepare(final int n) {
		numjac = createNumjac(n);
		linearSolver = createLinearSystemSolver();
		thresh = new double[n];
		for (int i = 0; i < n; i++) {
			thresh[i] = Math.max(abstol[i] / rtol, 1e-300);
		}
	}

	/** Estimates J at (t, y), where f = f(t, y). */
	protected void jacobian(final double t, final double[] y, final double[] f) {
		nfevals += numjac.dFdy(t, y, f, thresh);
		final Object j = numjac.getJacobian();
		jacobian = j instanceof double[][] ? copy((double[][]) j) : j;
	}

	/** Factorizes W = I - hgamma·J with the last estimated J. */
	protected void factorize(final double hgamma) {
		if (jacobian instanceof CCSMatrix) {
			linearSolver.factorize(createMiter(-hgamma, (CCSMatrix) jacobian));
		} else {
			linearSolver.factorize(createMiter(-hgamma, (double[][]) jacobian));
		}
	}

	/** Solves W x = b with the last factorization; b is left unchanged. */
	protected double[] solveW(final double[] b) {
		return linearSolver.solve(b.clone());
	}

	/** The last estimated J: a double[][] or, in the sparse modes, a CCSMatrix. */
	protected Object getJacobian() {
		return jacobian;
	}

	private static double[][] copy(final double[][] a) {
		final double[][] c = new double[a.length][];
		for (int i = 0; i < a.length; i++) {
			c[i] = a[i].clone();
		}
		return c;
	}
}
