package se.belbezo.math.ode.solvers;

import se.belbezo.math.ode.IJavaODEModel2;
import se.belbezo.math.ode.ODEWriter;

/**
 * Adams-Bashforth-Moulton predictor-corrector (PECE) of order 2 with variable step: the
 * two-step Adams-Bashforth predictor is corrected by the Adams-Moulton (trapezoidal) formula, and
 * Milne's device estimates the error from their difference. The first step of a solve, without
 * history, predicts with Euler's method. For non-stiff problems with expensive functions.
 */
public class ODE113 extends StepSolver {
	private static final long serialVersionUID = 1L;

	private double curT;
	private double[] curF;
	private double prevT;
	private double[] prevF;

	public ODE113(final IJavaODEModel2 model, final ODEWriter writer, final double[] tspan, final double[] y0,
			final double[] abstol, final double rtol) {
		super(model, writer, tspan, y0, abstol, rtol);
	}

	@Override
	protected int getOrder() {
		return 2;
	}

	@Override
	protected void prepare(final int n) {
		curT = Double.NaN;
		prevT = Double.NaN;
	}

	@Override
	protected double step(final double t, final double[] y, final double[] f, final double h, final double[] ynew,
			final double[] fnew) {
		if (t != curT) {
			// the step from curT was accepted: it becomes the history
			prevT = curT;
			prevF = curF;
			curT = t;
			curF = f;
		}
		final int n = y.length;
		final boolean history = !Double.isNaN(prevT);
		final double r = history ? h / (t - prevT) : 0;
		final double[] yp = new double[n];
		for (int i = 0; i < n; i++) {
			yp[i] = y[i] + (history ? 0.5 * h * ((2 + r) * f[i] - r * prevF[i]) : h * f[i]);
		}
		final double[] fp = ode.feval(t + h, yp);
		final double[] err = new double[n];
		for (int i = 0; i < n; i++) {
			ynew[i] = y[i] + 0.5 * h * (f[i] + fp[i]);
			err[i] = (ynew[i] - yp[i]) * (history ? 1.0 / 6.0 : 1.0 / 3.0);
		}
		final double[] fn = ode.feval(t + h, ynew);
		nfevals += 2;
		System.arraycopy(fn, 0, fnew, 0, n);
		return errorNorm(err, y, ynew);
	}
}
