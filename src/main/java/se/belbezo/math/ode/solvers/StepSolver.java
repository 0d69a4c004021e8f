package se.belbezo.math.ode.solvers;

import se.belbezo.math.ode.AbstractVariableStepSolver;
import se.belbezo.math.ode.IJavaODEModel2;
import se.belbezo.math.ode.ISolver;
import se.belbezo.math.ode.IVariableStepSolver;
import se.belbezo.math.ode.ODEWriter;
import se.belbezo.math.ode.SolverException;
import se.belbezo.math.ode.SolverUtil;
import se.belbezo.math.ode.solvers.interpolation.INtrp;

/**
 * Step loop shared by the variable-step one-step solvers: step size control on the error norm,
 * minimum and maximum steps, output by OutputOption (with cubic Hermite interpolation within a
 * step), event location by bisection and a stop after a terminal event. Subclasses supply one
 * step of their method.
 */
public abstract class StepSolver extends AbstractVariableStepSolver {
	private static final long serialVersionUID = 1L;

	/** Cubic Hermite interpolation from the end values and derivatives of a step. */
	private static final INtrp HERMITE = new INtrp() {
		@Override
		public double[] ntrp(final double tinterp, final double t, final double[] y, final double[] yp, final double tnew,
				final double[] ynew, final double[] ypnew) {
			final double h = tnew - t;
			final double s = (tinterp - t) / h;
			final double s2 = s * s;
			final double s3 = s2 * s;
			final double h00 = 2 * s3 - 3 * s2 + 1;
			final double h10 = s3 - 2 * s2 + s;
			final double h01 = -2 * s3 + 3 * s2;
			final double h11 = s3 - s2;
			final double[] yi = new double[y.length];
			for (int i = 0; i < y.length; i++) {
				yi[i] = h00 * y[i] + h10 * h * yp[i] + h01 * ynew[i] + h11 * h * ypnew[i];
			}
			return yi;
		}
	};

	protected final IJavaODEModel2 model;
	protected int nsteps;
	protected int nfailed;
	protected int nfevals;

	protected StepSolver(final IJavaODEModel2 model, final ODEWriter writer, final double[] tspan, final double[] y0,
			final double[] abstol, final double rtol) {
		this.model = model;
		this.ode = model;
		this.writer = writer;
		setTspan(tspan);
		setY0(y0);
		this.abstol = abstol.clone();
		this.rtol = rtol;
		setSparsityMode(IVariableStepSolver.ESparsityMode.DENSE);
		setNtrp(HERMITE);
	}

	/** Order of the error estimate; the step size scales with err^(-1/(order+1)). */
	protected abstract int getOrder();

	/** Called once per solve before the first step, with the number of states. */
	protected void prepare(final int n) {
	}

	/**
	 * One step of size h from (t, y) with f = f(t, y): fills ynew and fnew = f(t + h, ynew) and
	 * returns the weighted error norm (accepted at most 1), or infinity when the step failed.
	 */
	protected abstract double step(double t, double[] y, double[] f, double h, double[] ynew, double[] fnew);

	protected double errorNorm(final double[] err, final double[] y, final double[] ynew) {
		return SolverUtil.errorNorm(err, y, ynew, abstol, rtol, normcontrol);
	}

	@Override
	public void solve() {
		final int n = y0.length;
		final double tfinal = tspan[tspan.length - 1];
		y = y0.clone();
		if (storeInitialCondition) {
			writer.write(t, y);
		}
		if (t >= tfinal) {
			return;
		}
		double[] f = ode.feval(t, y);
		nfevals++;
		prepare(n);
		final double[] threshold = new double[n];
		for (int i = 0; i < n; i++) {
			threshold[i] = abstol[i] / rtol;
		}
		final double hmax = hmaxtry > 0 ? hmaxtry : 0.1 * (tfinal - t);
		double h = htry > 0 ? htry : initialStep(y, f, tfinal - t, hmax);
		double[] ev = haveEventFcn && event != null ? event.value(t, y).clone() : null;
		int next = 1;
		int consecutiveMin = 0;
		final double exponent = -1.0 / (getOrder() + 1);
		while (t < tfinal && !stopFlag) {
			final double hmin = hmintry > 0 ? hmintry : 16 * Math.ulp(t);
			h = Math.max(hmin, Math.min(h, hmax));
			if (t + 1.1 * h >= tfinal) {
				h = tfinal - t;
			}
			final double[] ynew = new double[n];
			final double[] fnew = new double[n];
			double err;
			while (true) {
				err = step(t, y, f, h, ynew, fnew);
				if (err <= 1) {
					consecutiveMin = 0;
					break;
				}
				if (h <= hmin) {
					if (++consecutiveMin > maxConsecutiveMinStep || Double.isInfinite(err) || Double.isNaN(err)) {
						throw new SolverException("Unable to meet integration tolerances without reducing the step size below "
								+ hmin + " at time " + t + ".", SolverException.TOLERANCE_NOT_MET);
					}
					log("Minimum step size", "Tolerances not met at the minimum step size.", t);
					break;
				}
				nfailed++;
				h = Math.max(hmin, h * (Double.isInfinite(err) || Double.isNaN(err) ? 0.25
						: Math.max(0.1, 0.8 * Math.pow(err, exponent))));
			}
			nsteps++;
			double tnew = t + h;
			if (tnew > tfinal || t + h >= tfinal) {
				tnew = tfinal;
			}
			if (nonNegative != null) {
				for (int i = 0; i < n; i++) {
					if (nonNegative[i] && ynew[i] < 0) {
						ynew[i] = 0;
					}
				}
			}
			// events
			boolean[] fired = null;
			double[] yend = ynew;
			double[] fend = fnew;
			double tend = tnew;
			if (ev != null) {
				final double[] evnew = event.value(tnew, ynew).clone();
				if (crossed(ev, evnew) != null) {
					double lo = t;
					double hi = tnew;
					double[] evlo = ev;
					double[] evhi = evnew;
					for (int k = 0; k < 60 && hi - lo > 4 * Math.ulp(hi); k++) {
						final double mid = 0.5 * (lo + hi);
						final double[] evmid = event.value(mid, ntrp.ntrp(mid, t, y, f, tnew, ynew, fnew)).clone();
						if (crossed(evlo, evmid) != null) {
							hi = mid;
							evhi = evmid;
						} else {
							lo = mid;
							evlo = evmid;
						}
					}
					fired = crossed(evlo, evhi);
					if (hi < tnew) {
						tend = hi;
						yend = ntrp.ntrp(hi, t, y, f, tnew, ynew, fnew);
						fend = ode.feval(tend, yend);
						nfevals++;
					}
					ev = evhi;
				} else {
					ev = evnew;
				}
			}
			final boolean terminal = fired != null && isTerminal(fired);
			model.acceptedFcn(tend, yend);
			output(t, y, f, tend, yend, fend, tfinal, next);
			while (next < tspan.length && tspan[next] <= tend) {
				next++;
			}
			if (autoupdateabstol) {
				updateAbsTol(yend, threshold);
			}
			t = tend;
			y = yend;
			f = fend;
			if (fired != null) {
				event.eventOccured(fired);
				if (terminal) {
					final double[] newStates = event.performEvents();
					if (newStates != null && newStates.length == n) {
						y = newStates;
					}
					break;
				}
			}
			h = h * Math.min(5, Math.max(0.2, 0.8 * Math.pow(Math.max(err, 1e-10), exponent)));
		}
		if (stats) {
			log("Statistics", nsteps + " successful steps, " + nfailed + " failed attempts, " + nfevals
					+ " function evaluations.", t);
		}
	}

	/** Writes the output points of the step from t to tnew as the output option asks. */
	private void output(final double t, final double[] y, final double[] f, final double tnew, final double[] ynew,
			final double[] fnew, final double tfinal, int next) {
		if (outputOption != ISolver.OutputOption.SpecifiedOutput) {
			for (int k = 1; k < refine; k++) {
				final double ti = t + k * (tnew - t) / refine;
				if (outputOption == ISolver.OutputOption.AdditionalOutput) {
					while (next < tspan.length && tspan[next] < ti) {
						writer.write(tspan[next], ntrp.ntrp(tspan[next], t, y, f, tnew, ynew, fnew));
						next++;
					}
				}
				writer.write(ti, ntrp.ntrp(ti, t, y, f, tnew, ynew, fnew));
			}
		}
		if (outputOption != ISolver.OutputOption.RefinedOutput) {
			while (next < tspan.length && tspan[next] < tnew) {
				writer.write(tspan[next], ntrp.ntrp(tspan[next], t, y, f, tnew, ynew, fnew));
				next++;
			}
		}
		final boolean atPoint = next < tspan.length && tspan[next] == tnew;
		if ((outputOption != ISolver.OutputOption.SpecifiedOutput || atPoint) && (tnew < tfinal || storeFinalValue)) {
			writer.write(tnew, ynew);
		}
	}

	/** Events whose value crossed zero between v0 and v1 in their direction, or null if none. */
	private boolean[] crossed(final double[] v0, final double[] v1) {
		final int[] direction = event.direction();
		boolean[] fired = null;
		for (int i = 0; i < v0.length; i++) {
			final int dir = direction != null ? direction[i] : 0;
			final boolean up = v0[i] < 0 && v1[i] >= 0;
			final boolean down = v0[i] > 0 && v1[i] <= 0;
			if (dir >= 0 && up || dir <= 0 && down) {
				if (fired == null) {
					fired = new boolean[v0.length];
				}
				fired[i] = true;
			}
		}
		return fired;
	}

	private boolean isTerminal(final boolean[] fired) {
		final boolean[] terminal = event.isTerminal();
		for (int i = 0; i < fired.length; i++) {
			if (fired[i] && terminal != null && terminal[i]) {
				return true;
			}
		}
		return false;
	}

	/** Starting step from the size of the derivative relative to the tolerances. */
	private double initialStep(final double[] y, final double[] f, final double span, final double hmax) {
		double rh = 0;
		for (int i = 0; i < y.length; i++) {
			rh = Math.max(rh, Math.abs(f[i]) / Math.max(rtol * Math.abs(y[i]), abstol[i]));
		}
		rh /= 0.8 * Math.pow(rtol, 1.0 / (getOrder() + 1));
		double h = Math.min(hmax, span);
		if (h * rh > 1) {
			h = 1 / rh;
		}
		return h;
	}
}
