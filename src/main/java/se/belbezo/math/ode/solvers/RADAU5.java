package se.belbezo.math.ode.solvers;

import org.la4j.matrix.functor.MatrixProcedure;
import org.la4j.matrix.sparse.CCSMatrix;

import Jama.Matrix;
import se.belbezo.math.ode.IJavaODEModel2;
import se.belbezo.math.ode.ODEWriter;
import se.belbezo.math.umfpack.ILinearSystemSolver;

/**
 * Three-stage Radau IIA method of order 5, for stiff problems at stringent tolerances. The stage
 * increments Z solve Z = h·(A⊗I)·F(y + Z) by a simplified Newton iteration on the full system
 * with matrix I - h·(A⊗J). The error is the difference to an embedded third-order solution that
 * also uses f(t, y), filtered through (I - h·gamma0·J)^-1 as Hairer and Wanner do.
 */
public class RADAU5 extends ImplicitStepSolver {
	private static final long serialVersionUID = 1L;

	private static final double S6 = Math.sqrt(6.0);
	private static final double[] C = { (4.0 - S6) / 10.0, (4.0 + S6) / 10.0, 1.0 };
	private static final double[][] A = {
			{ (88.0 - 7.0 * S6) / 360.0, (296.0 - 169.0 * S6) / 1800.0, (-2.0 + 3.0 * S6) / 225.0 },
			{ (296.0 + 169.0 * S6) / 1800.0, (88.0 + 7.0 * S6) / 360.0, (-2.0 - 3.0 * S6) / 225.0 },
			{ (16.0 - S6) / 36.0, (16.0 + S6) / 36.0, 1.0 / 9.0 } };
	private static final double[][] AINV = new Matrix(A).inverse().getArray();
	/** 1/gamma0, gamma0 being the real eigenvalue of A^-1. */
	private static final double GAMMA0 = 1.0 / 3.637834252744496;
	/** Weights of the embedded solution at the nodes c: sum b·c^k = 1/(k+1), less GAMMA0 for k = 0. */
	private static final double[] BHAT = new Matrix(new double[][] { { 1, 1, 1 }, C,
			{ C[0] * C[0], C[1] * C[1], C[2] * C[2] } }).solve(new Matrix(new double[][] { { 1 - GAMMA0 }, { 0.5 },
			{ 1.0 / 3.0 } })).getColumnPackedCopy();

	private int maxNewton = 7;
	private double fnewt = -1;
	private double thet = 0.001;
	private ILinearSystemSolver systemSolver;

	public RADAU5(final IJavaODEModel2 model, final ODEWriter writer, final double[] tspan, final double[] y0,
			final double[] abstol, final double rtol) {
		super(model, writer, tspan, y0, abstol, rtol);
	}

	/** Null keeps the current value. */
	public void setMax_newt(final Integer maxNewton) {
		if (maxNewton != null) {
			this.maxNewton = maxNewton;
		}
	}

	/** Stop criterion of the Newton iteration; a value of 0 or less chooses it from rtol. */
	public void setFnewt(final Double fnewt) {
		if (fnewt != null) {
			this.fnewt = fnewt;
		}
	}

	/** Kept as given: the Jacobian is estimated anew for every step. */
	public void setThet(final Double thet) {
		if (thet != null) {
			this.thet = thet;
		}
	}

	public double getThet() {
		return thet;
	}

	@Override
	protected int getOrder() {
		return 3;
	}

	@Override
	protected void prepare(final int n) {
		super.prepare(n);
		systemSolver = createLinearSystemSolver();
	}

	@Override
	protected double step(final double t, final double[] y, final double[] f, final double h, final double[] ynew,
			final double[] fnew) {
		final int n = y.length;
		jacobian(t, y, f);
		factorizeSystem(n, h);
		final double tol = fnewt > 0 ? fnewt : Math.max(10 * Math.ulp(1.0) / rtol, Math.min(0.03, Math.sqrt(rtol)));
		final double[][] z = new double[3][n];
		boolean converged = false;
		for (int it = 0; it < maxNewton && !converged; it++) {
			final double[] r = new double[3 * n];
			final double[][] fz = new double[3][];
			for (int i = 0; i < 3; i++) {
				final double[] yi = y.clone();
				for (int k = 0; k < n; k++) {
					yi[k] += z[i][k];
				}
				fz[i] = ode.feval(t + C[i] * h, yi);
				nfevals++;
			}
			for (int i = 0; i < 3; i++) {
				for (int k = 0; k < n; k++) {
					double v = -z[i][k];
					for (int j = 0; j < 3; j++) {
						v += h * A[i][j] * fz[j][k];
					}
					r[i * n + k] = v;
				}
			}
			final double[] dz = systemSolver.solve(r);
			double norm = 0;
			for (int i = 0; i < 3; i++) {
				final double[] d = new double[n];
				for (int k = 0; k < n; k++) {
					d[k] = dz[i * n + k];
					z[i][k] += d[k];
				}
				norm = Math.max(norm, errorNorm(d, y, y));
			}
			converged = norm < tol;
		}
		if (!converged) {
			return Double.POSITIVE_INFINITY;
		}
		// stage derivatives from the increments: F = (A^-1 ⊗ I) Z / h
		final double[] raw = new double[n];
		for (int k = 0; k < n; k++) {
			ynew[k] = y[k] + z[2][k];
			double e = h * GAMMA0 * f[k];
			for (int i = 0; i < 3; i++) {
				double fi = 0;
				for (int j = 0; j < 3; j++) {
					fi += AINV[i][j] * z[j][k];
				}
				e += BHAT[i] * fi - A[2][i] * fi;
			}
			raw[k] = e;
		}
		factorize(h * GAMMA0);
		final double[] err = solveW(raw);
		final double[] fn = ode.feval(t + h, ynew);
		nfevals++;
		System.arraycopy(fn, 0, fnew, 0, n);
		return errorNorm(err, y, ynew);
	}

	/** Factorizes I - h·(A⊗J), dense or sparse like J. */
	private void factorizeSystem(final int n, final double h) {
		final Object jacobian = getJacobian();
		if (jacobian instanceof CCSMatrix) {
			final CCSMatrix m = new CCSMatrix(3 * n, 3 * n);
			for (int k = 0; k < 3 * n; k++) {
				m.set(k, k, 1.0);
			}
			((CCSMatrix) jacobian).eachNonZero(new MatrixProcedure() {
				@Override
				public void apply(final int r, final int s, final double v) {
					for (int i = 0; i < 3; i++) {
						for (int j = 0; j < 3; j++) {
							m.set(i * n + r, j * n + s, m.get(i * n + r, j * n + s) - h * A[i][j] * v);
						}
					}
				}
			});
			systemSolver.factorize(m);
		} else {
			final double[][] jac = (double[][]) jacobian;
			final double[][] m = new double[3 * n][3 * n];
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					for (int r = 0; r < n; r++) {
						for (int s = 0; s < n; s++) {
							m[i * n + r][j * n + s] = -h * A[i][j] * jac[r][s];
						}
					}
				}
			}
			for (int k = 0; k < 3 * n; k++) {
				m[k][k] += 1.0;
			}
			systemSolver.factorize(m);
		}
	}
}
