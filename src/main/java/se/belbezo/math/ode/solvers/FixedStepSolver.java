/*
 * Moves y from tspan[0] through each later tspan point, taking equal steps within each interval.
 * After every step it calls the model's acceptedFcn and writes a row. The current time t is state
 * shared between methods: setTspan resets it, solve advances it and getTime reads it. The volatile
 * stop flag can end both loops before the next step.
 */
package se.belbezo.math.ode.solvers;

import se.belbezo.math.ode.IFixedStepSolver;
import se.belbezo.math.ode.IJavaODEModel2;
import se.belbezo.math.ode.ISolver;
import se.belbezo.math.ode.ODEWriter;

/**
 * Explicit Runge-Kutta method of fixed step size, given by its Butcher tableau. Each interval of
 * tspan is split into equal steps no longer than the step size; the states are written at every
 * step, or only at the tspan points with {@link ISolver.OutputOption#SpecifiedOutput}.
 */
public abstract class FixedStepSolver extends AbstractSolver implements IFixedStepSolver {
	private static final long serialVersionUID = 1L;

	private final IJavaODEModel2 model;
	private final ODEWriter writer;
	private final double[][] a;
	private final double[] b;
	private final double[] c;
	private double[] tspan;
	private double[] y0;
	private final double h;
	private double t;
	private volatile boolean stopFlag;
	private boolean stats;
	private ISolver.OutputOption outputOption = ISolver.OutputOption.RefinedOutput;

	protected FixedStepSolver(final IJavaODEModel2 model, final ODEWriter writer, final double[] tspan, final double[] y0,
			final double h, final double[][] a, final double[] b, final double[] c) {
		this.model = model;
		this.writer = writer;
		this.h = h;
		this.a = a;
		this.b = b;
		this.c = c;
		setTspan(tspan);
		setY0(y0);
	}

	@Override
	public void solve() {
		double[] y = y0.clone();
		// Writes the start row first, so the output always begins at tspan[0].
		writer.write(t, y);
		for (int i = 1; i < tspan.length && !stopFlag; i++) {
			// The 1e-9 stops rounding from adding a step. With an interval of 1 and h = 0.3, the
			// ratio 3.33 gives 4 steps of hh = 0.25. A ratio of 3.0000000001 still gives 3 steps.
			// An interval of zero still takes one step, with hh = 0.
			final int steps = (int) Math.max(1, Math.ceil((tspan[i] - t) / h - 1e-9));
			final double hh = (tspan[i] - t) / steps;
			final double t0 = t;
			for (int s = 1; s <= steps && !stopFlag; s++) {
				y = step(t, y, hh);
				// Computing t from t0 avoids summing hh over and over. The last step lands exactly
				// on tspan[i].
				t = s == steps ? tspan[i] : t0 + s * hh;
				model.acceptedFcn(t, y);
				// With SpecifiedOutput, only the step that reaches a tspan point is written.
				if (s == steps || outputOption != ISolver.OutputOption.SpecifiedOutput) {
					writer.write(t, y);
				}
			}
		}
	}

	private double[] step(final double t, final double[] y, final double h) {
		final int n = y.length;
		final double[][] k = new double[b.length][];
		// ynew starts at y and gains h·b[s]·k[s] as each stage is computed. So all stages cost one
		// model call each.
		final double[] ynew = y.clone();
		for (int s = 0; s < b.length; s++) {
			final double[] ys = y.clone();
			for (int j = 0; j < s; j++) {
				if (a[s][j] != 0) {
					for (int i = 0; i < n; i++) {
						ys[i] += h * a[s][j] * k[j][i];
					}
				}
			}
			k[s] = model.feval(t + c[s] * h, ys);
			for (int i = 0; i < n; i++) {
				ynew[i] += h * b[s] * k[s][i];
			}
		}
		return ynew;
	}

	@Override
	public void setTspan(final double[] tspan) {
		this.tspan = tspan.clone();
		this.t = tspan[0];
	}

	@Override
	public void setY0(final double[] y0) {
		this.y0 = y0.clone();
	}

	@Override
	public double getTime() {
		return t;
	}

	@Override
	public void setStopFlag(final Boolean stopFlag) {
		this.stopFlag = stopFlag;
	}

	@Override
	public void setOutputOption(final ISolver.OutputOption outputOption) {
		this.outputOption = outputOption;
	}

	@Override
	public boolean stats() {
		return stats;
	}

	@Override
	public void stats(final boolean stats) {
		this.stats = stats;
	}
}
