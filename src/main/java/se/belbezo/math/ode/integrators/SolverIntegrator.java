package se.belbezo.math.ode.integrators;

import java.util.ArrayList;
import java.util.List;

import org.la4j.matrix.sparse.SparseMatrix;

import se.belbezo.math.ode.IEvent;
import se.belbezo.math.ode.IJavaODEModel2;
import se.belbezo.math.ode.ISolver;
import se.belbezo.math.ode.IVariableStepSolver;
import se.belbezo.math.ode.ODEWriter;
import se.belbezo.math.ode.solvers.message.ISolverMessage;

/**
 * Integrator that runs a variable-step solver over all output times, restarting it after each
 * terminal event from the states the event left.
 */
public abstract class SolverIntegrator implements IODEIntegrator {
	private final IVariableStepSolver solver;
	private final double[] outputTimes;
	private final List<ISolverMessage> logEntries = new ArrayList<ISolverMessage>();
	private volatile boolean aborted;

	protected SolverIntegrator(final IVariableStepSolver solver, final double[] outputTimes) {
		this.solver = solver;
		this.outputTimes = outputTimes.clone();
	}

	@Override
	public void integrate(final double[] y0) {
		final double end = outputTimes[outputTimes.length - 1];
		double[] tspan = outputTimes;
		double[] y = y0;
		while (!aborted) {
			solver.setTspan(tspan);
			solver.setY0(y);
			solver.solve();
			logEntries.addAll(solver.getLogEntries());
			solver.getLogEntries().clear();
			y = solver.getY();
			final double t = solver.getTime();
			if (t >= end) {
				break;
			}
			// restart from the event, without writing its time again
			solver.setStoreInitialCondition(false);
			final List<Double> rest = new ArrayList<Double>();
			rest.add(t);
			for (final double o : outputTimes) {
				if (o > t) {
					rest.add(o);
				}
			}
			tspan = new double[rest.size()];
			for (int i = 0; i < tspan.length; i++) {
				tspan[i] = rest.get(i);
			}
		}
	}

	@Override
	public double getTime() {
		return solver.getTime();
	}

	@Override
	public void abort() {
		aborted = true;
		solver.setStopFlag(true);
	}

	@Override
	public List<ISolverMessage> getLogEntries() {
		return logEntries;
	}

	/**
	 * Settings shared by the integrators. Step sizes that are null, NaN or not positive are chosen
	 * by the solver.
	 */
	@SuppressWarnings("unchecked")
	public abstract static class Builder<B extends Builder<B>> implements IODEIntegratorBuilder {
		protected final IJavaODEModel2 model;
		protected final int n;
		protected ODEWriter writer;
		protected double[] outputTimes;
		private EOutputMode outputMode = EOutputMode.Specified;
		protected double[] absTol;
		protected double relTol = 1e-3;
		private boolean autoUpdateAbsTol;
		private Double initialStepSize;
		private Double maxStepSize;
		private Double minStepSize;
		private Integer maxConsecutiveMinStep;
		private int[] positiveStates;
		private SparseMatrix pattern;
		private int[] grouping;
		private boolean statistics;
		private IEvent eventHandler;

		protected Builder(final IJavaODEModel2 model, final int n) {
			this.model = model;
			this.n = n;
		}

		public B writer(final ODEWriter writer) {
			this.writer = writer;
			return (B) this;
		}

		public B outputTimes(final double[] outputTimes) {
			this.outputTimes = outputTimes;
			return (B) this;
		}

		public B outputMode(final EOutputMode outputMode) {
			this.outputMode = outputMode;
			return (B) this;
		}

		public B absTol(final double[] absTol) {
			this.absTol = absTol;
			return (B) this;
		}

		public B relTol(final Double relTol) {
			if (relTol != null && relTol > 0) {
				this.relTol = relTol;
			}
			return (B) this;
		}

		public B autoUpdateAbsTol(final boolean autoUpdateAbsTol) {
			this.autoUpdateAbsTol = autoUpdateAbsTol;
			return (B) this;
		}

		public B initialStepSize(final Double initialStepSize) {
			this.initialStepSize = initialStepSize;
			return (B) this;
		}

		public B maxStepSize(final Double maxStepSize) {
			this.maxStepSize = maxStepSize;
			return (B) this;
		}

		public B minStepSize(final Double minStepSize) {
			this.minStepSize = minStepSize;
			return (B) this;
		}

		public B setMaxConsecutiveMinStep(final Integer maxConsecutiveMinStep) {
			this.maxConsecutiveMinStep = maxConsecutiveMinStep;
			return (B) this;
		}

		/** Indices of the states that must stay non-negative. */
		public B setPositiveStates(final int[] positiveStates) {
			this.positiveStates = positiveStates;
			return (B) this;
		}

		public B jacobian(final SparseMatrix pattern, final int[] grouping) {
			this.pattern = pattern;
			this.grouping = grouping;
			return (B) this;
		}

		public B statistics(final boolean statistics) {
			this.statistics = statistics;
			return (B) this;
		}

		public B eventHandler(final IEvent eventHandler) {
			this.eventHandler = eventHandler;
			return (B) this;
		}

		/** Applies the settings to a new solver. */
		protected IVariableStepSolver configure(final IVariableStepSolver solver) {
			solver.setOutputOption(outputMode == EOutputMode.Specified ? ISolver.OutputOption.SpecifiedOutput
					: outputMode == EOutputMode.Accepted ? ISolver.OutputOption.RefinedOutput
							: ISolver.OutputOption.AdditionalOutput);
			solver.setAutoUpdateAbsTol(autoUpdateAbsTol);
			solver.setInitialStep(step(initialStepSize));
			solver.setMaxStep(step(maxStepSize));
			solver.setMinStep(step(minStepSize));
			if (maxConsecutiveMinStep != null) {
				solver.setMaxConsecutiveMinStep(maxConsecutiveMinStep);
			}
			if (positiveStates != null && positiveStates.length > 0) {
				final boolean[] nonNegative = new boolean[n];
				for (final int i : positiveStates) {
					nonNegative[i] = true;
				}
				solver.setNonNegative(nonNegative);
			}
			if (pattern != null && grouping != null) {
				solver.setSparsityMode(IVariableStepSolver.ESparsityMode.SPARSE);
				solver.setSparsityPattern(pattern);
				solver.setGrouping(grouping);
			} else {
				solver.setSparsityMode(IVariableStepSolver.ESparsityMode.DENSE);
			}
			solver.stats(statistics);
			if (eventHandler != null) {
				solver.setEventFcn(eventHandler);
				solver.setHaveEventFcn(true);
			}
			return solver;
		}

		protected double[] getAbsTol() {
			if (absTol != null) {
				return absTol;
			}
			final double[] a = new double[n];
			java.util.Arrays.fill(a, 1e-6);
			return a;
		}

		private static double step(final Double h) {
			return h == null || h.isNaN() || h <= 0 ? -1 : h;
		}
	}
}
