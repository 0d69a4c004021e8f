/*
 * Minimises a function of bounded variables with the Nelder-Mead simplex, one iteration per call.
 * prepareSolve builds and sorts the simplex, solveIteration repeats until it returns true, then
 * finalizeSolve, getX and getFval read the result. Vertices are kept in transformed variables z,
 * sorted so that v[0] is best and v[n] worst, and each evaluation maps z through toX, so the
 * function only sees points within the bounds.
 */
package se.belbezo.math.optim;

import java.util.Arrays;

import se.belbezo.math.ode.solvers.message.ISolverMessage;
import se.belbezo.math.ode.solvers.message.SolverMessage;

/**
 * Nelder-Mead simplex minimisation with bounds, run one iteration at a time. The bounds are met
 * by searching in transformed variables: x = lb + (ub - lb)(sin z + 1)/2 with both bounds,
 * x = lb + z^2 or x = ub - z^2 with one, x = z with none (an infinite or NaN bound counts as
 * none).
 */
public class Fminsearch {
	/**
	 * Reflection, expansion, contraction and shrink factors, applied through combine as xbar +
	 * factor·(xbar - worst).
	 */
	private static final double RHO = 1;
	private static final double CHI = 2;
	private static final double PSI = 0.5;
	private static final double SIGMA = 0.5;

	private final AbstractFun fun;
	private final double[] x0;
	private final double[] lb;
	private final double[] ub;
	private double tolX = 1e-4;
	private double tolFun = 1e-4;
	private int maxFunEvals;
	private int maxIter;

	/**
	 * The n+1 vertices in z, with their function values in fv in the same order.
	 */
	private double[][] v;
	private double[] fv;
	private int funcCount;
	private int iterations;
	private String how = "";

	public Fminsearch(final AbstractFun fun, final double[] x0, final double[] lb, final double[] ub) {
		this.fun = fun;
		this.x0 = x0.clone();
		this.lb = lb.clone();
		this.ub = ub.clone();
		// The default limits are 200 per variable, for example 600 for three variables.
		maxFunEvals = 200 * x0.length;
		maxIter = 200 * x0.length;
	}

	public void setTolX(final double tolX) {
		this.tolX = tolX;
	}

	public void setTolFun(final double tolFun) {
		this.tolFun = tolFun;
	}

	public void setMaxFunEvals(final int maxFunEvals) {
		this.maxFunEvals = maxFunEvals;
	}

	public void setMaxIter(final int maxIter) {
		this.maxIter = maxIter;
	}

	/** Builds the initial simplex around the start point: each vertex moves one coordinate by 5%. */
	public void prepareSolve() {
		final int n = x0.length;
		v = new double[n + 1][];
		fv = new double[n + 1];
		funcCount = 0;
		iterations = 0;
		v[0] = toZ(x0);
		fv[0] = eval(v[0]);
		for (int j = 0; j < n; j++) {
			final double[] x = x0.clone();
			// Clamping writes into x, so when a bound undoes the 5% step (or 0.00025 from zero),
			// the vertex moves the other way: x0 = 2 with an upper bound of 2 gives 2.1, clamped
			// to 2, so 1.9 is used.
			x[j] = x[j] != 0 ? 1.05 * x[j] : 0.00025;
			if (clamp(x)[j] == x0[j]) {
				x[j] = x0[j] != 0 ? 0.95 * x0[j] : -0.00025;
			}
			v[j + 1] = toZ(clamp(x));
			fv[j + 1] = eval(v[j + 1]);
		}
		sort();
		how = "initial simplex";
	}

	/** One Nelder-Mead iteration; true when converged or a limit is reached. */
	public boolean solveIteration() {
		if (converged() || funcCount >= maxFunEvals || iterations >= maxIter) {
			return true;
		}
		final int n = v.length - 1;
		final double[] xbar = new double[n];
		// Centroid of every vertex except the worst one, v[n].
		for (int i = 0; i < n; i++) {
			for (int k = 0; k < n; k++) {
				xbar[k] += v[i][k] / n;
			}
		}
		final double[] xr = combine(xbar, v[n], RHO);
		final double fr = eval(xr);
		// The expansion is kept only when it is strictly better than the reflection.
		if (fr < fv[0]) {
			final double[] xe = combine(xbar, v[n], RHO * CHI);
			final double fe = eval(xe);
			if (fe < fr) {
				replace(xe, fe, "expand");
			} else {
				replace(xr, fr, "reflect");
			}
		} else if (fr < fv[n - 1]) {
			replace(xr, fr, "reflect");
		} else {
			// The contraction goes outside, halfway from xbar toward the reflected point, when the
			// reflection beat the worst vertex, and otherwise inside, halfway toward the worst
			// vertex.
			final boolean outside = fr < fv[n];
			final double[] xc = combine(xbar, v[n], outside ? PSI * RHO : -PSI);
			final double fc = eval(xc);
			if (outside ? fc <= fr : fc < fv[n]) {
				replace(xc, fc, outside ? "contract outside" : "contract inside");
			} else {
				// The shrink moves every vertex halfway toward the best one and evaluates it
				// again, costing n evaluations; v[0] stays.
				for (int i = 1; i <= n; i++) {
					for (int k = 0; k < n; k++) {
						v[i][k] = v[0][k] + SIGMA * (v[i][k] - v[0][k]);
					}
					fv[i] = eval(v[i]);
				}
				how = "shrink";
			}
		}
		sort();
		iterations++;
		// Limits are checked only between iterations, so funcCount can end above maxFunEvals by up
		// to n+1.
		return converged() || funcCount >= maxFunEvals || iterations >= maxIter;
	}

	/** Exit flag: 1 when converged, 0 when a limit on evaluations or iterations was reached. */
	public int finalizeSolve() {
		return converged() ? 1 : 0;
	}

	public ISolverMessage getLog() {
		// The iteration count goes in as the message time; all these messages share one title, so
		// they merge into a count.
		return new SolverMessage("Nelder-Mead", String.format("Iteration %d: %d evaluations, min f(x) = %g, %s",
				iterations, funcCount, fv[0], how), iterations);
	}

	public double[] getX() {
		return toX(v[0]);
	}

	public double getFval() {
		return fv[0];
	}

	public int getIterations() {
		return iterations;
	}

	public int getFuncCount() {
		return funcCount;
	}

	public String getAlgorithm() {
		return "Nelder-Mead simplex direct search";
	}

	private boolean converged() {
		double df = 0;
		double dx = 0;
		for (int i = 1; i < v.length; i++) {
			df = Math.max(df, Math.abs(fv[i] - fv[0]));
			for (int k = 0; k < v[i].length; k++) {
				// dx is measured on z, not on x.
				dx = Math.max(dx, Math.abs(v[i][k] - v[0][k]));
			}
		}
		return df <= tolFun && dx <= tolX;
	}

	private double[] combine(final double[] xbar, final double[] worst, final double factor) {
		final double[] x = new double[xbar.length];
		for (int k = 0; k < x.length; k++) {
			x[k] = (1 + factor) * xbar[k] - factor * worst[k];
		}
		return x;
	}

	private void replace(final double[] x, final double f, final String step) {
		v[v.length - 1] = x;
		fv[fv.length - 1] = f;
		how = step;
	}

	private void sort() {
		final Integer[] order = new Integer[fv.length];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		// Arrays.sort on objects is stable, so tied vertices keep their order, and Double.compare
		// places NaN values last, as the worst.
		Arrays.sort(order, (a, b) -> Double.compare(fv[a], fv[b]));
		final double[][] v2 = new double[v.length][];
		final double[] fv2 = new double[fv.length];
		for (int i = 0; i < order.length; i++) {
			v2[i] = v[order[i]];
			fv2[i] = fv[order[i]];
		}
		v = v2;
		fv = fv2;
	}

	private double eval(final double[] z) {
		funcCount++;
		return fun.feval(toX(z));
	}

	private boolean hasLower(final int k) {
		return !Double.isNaN(lb[k]) && !Double.isInfinite(lb[k]);
	}

	private boolean hasUpper(final int k) {
		return !Double.isNaN(ub[k]) && !Double.isInfinite(ub[k]);
	}

	private double[] clamp(final double[] x) {
		for (int k = 0; k < x.length; k++) {
			if (hasLower(k)) {
				x[k] = Math.max(x[k], lb[k]);
			}
			if (hasUpper(k)) {
				x[k] = Math.min(x[k], ub[k]);
			}
		}
		return x;
	}

	private double[] toX(final double[] z) {
		final double[] x = new double[z.length];
		for (int k = 0; k < z.length; k++) {
			if (hasLower(k) && hasUpper(k)) {
				// For example lb = 0, ub = 10, z = 0 gives 5; any z maps into the bounds.
				x[k] = lb[k] + (ub[k] - lb[k]) * (Math.sin(z[k]) + 1) / 2;
			} else if (hasLower(k)) {
				x[k] = lb[k] + z[k] * z[k];
			} else if (hasUpper(k)) {
				x[k] = ub[k] - z[k] * z[k];
			} else {
				x[k] = z[k];
			}
		}
		return x;
	}

	private double[] toZ(final double[] xin) {
		final double[] x = clamp(xin.clone());
		final double[] z = new double[x.length];
		for (int k = 0; k < x.length; k++) {
			if (hasLower(k) && hasUpper(k)) {
				final double s = ub[k] > lb[k] ? 2 * (x[k] - lb[k]) / (ub[k] - lb[k]) - 1 : 0;
				// Adding 2π leaves toX unchanged because sin has period 2π: x = 5 in [0, 10] gives
				// s = 0, z = 2π, and toX returns 5. Equal bounds give s = 0.
				z[k] = 2 * Math.PI + Math.asin(Math.max(-1, Math.min(1, s)));
			} else if (hasLower(k)) {
				// x was clamped, so the root is taken of a non-negative number: lb = 1 and x = 5
				// give z = 2, which toX maps to 1 + 4 = 5.
				z[k] = Math.sqrt(x[k] - lb[k]);
			} else if (hasUpper(k)) {
				z[k] = Math.sqrt(ub[k] - x[k]);
			} else {
				z[k] = x[k];
			}
		}
		return z;
	}
}
