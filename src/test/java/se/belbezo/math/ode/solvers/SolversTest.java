/*
 * Runs the package's ODE solvers on a two-compartment decay chain whose exact solution Chain
 * gives, comparing what they write at the output times 0, 1, 2 and 3. Fixed-step solvers are
 * ranked by accuracy, adaptive and implicit ones are held to tolerances, and implicit ones are
 * also held to a step count on a stiff chain. Further tests cover a terminal event that resets the
 * states, and the server writer's capacity and save frequency. Each solver is built on a writer
 * and solved, and its rows are then read from that writer: the time first, then one column per
 * state.
 */
package se.belbezo.math.ode.solvers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import se.belbezo.math.ode.IVariableStepSolver.ESparsityMode;
import se.belbezo.math.ode.IEvent;
import se.belbezo.math.ode.IJavaODEModel2;
import se.belbezo.math.ode.ISolver;
import se.belbezo.math.ode.IVariableStepSolver;
import se.belbezo.math.ode.ODEMemoryWriter;

public class SolversTest {

	/** Two-compartment chain y1' = -k1 y1, y2' = k1 y1 - k2 y2; stiff for k1 = 1000, k2 = 1. */
	static class Chain implements IJavaODEModel2, IEvent {
		final double k1;
		final double k2;
		/**
		 * NaN until a test sets a time; only the event test sets it and registers the chain as the
		 * event function.
		 */
		double eventTime = Double.NaN;
		int accepted;

		Chain(final double k1, final double k2) {
			this.k1 = k1;
			this.k2 = k2;
		}

		double y1(final double t) {
			return Math.exp(-k1 * t);
		}

		double y2(final double t) {
			// Exact y2 for y2(0) = 0, which needs k1 != k2. For k1 = 1000 and k2 = 1 the factor is
			// 1000 / -999, so y2 is near 1.001 exp(-t) once the fast term has died out.
			return k1 / (k2 - k1) * (Math.exp(-k1 * t) - Math.exp(-k2 * t));
		}

		@Override
		public double[] feval(final double t, final double[] y) {
			return new double[] { -k1 * y[0], k1 * y[0] - k2 * y[1] };
		}

		@Override
		public double[] getInitialConditions() {
			return new double[] { 1, 0 };
		}

		@Override
		public void acceptedFcn(final double t, final double[] y) {
			accepted++;
		}

		/** One array, filled anew on each call, as the generated model's value(t, x) returns. */
		private final double[] event = new double[1];

		@Override
		public double[] value(final double t, final double[] y) {
			// Rises through zero at eventTime, matching direction 1.
			event[0] = t - eventTime;
			return event;
		}

		@Override
		public boolean[] isTerminal() {
			return new boolean[] { true };
		}

		@Override
		public int[] direction() {
			return new int[] { 1 };
		}

		@Override
		public void eventOccured(final boolean[] events) {
		}

		@Override
		public double[] performEvents() {
			// States after the terminal event: y1 goes back to 1 and y2 to 0.
			return new double[] { 1, 0 };
		}

		// unused by the solvers
		public void init() {
		}

		public void setTime(final double time) {
		}

		public void setStates(final double[] states) {
		}

		public void setInput(final String name, final Object value) {
		}

		public void setIteration(final int iteration) {
		}

		public void setProbabilistic(final boolean probabilistic) {
		}

		public void simulationStarted() {
		}

		public void simulationEnded() {
		}

		public void dispose() {
		}
	}

	private static final double[] TSPAN = { 0, 1, 2, 3 };
	private static final double[] ATOL = { 1e-8, 1e-8 };

	private static double[] lastRow(final ODEMemoryWriter writer) {
		return writer.getLastRow();
	}

	@Test
	public void fixedStepSolversConvergeOnDecay() {
		final Chain decay = new Chain(1, 2);
		final double[] orderErrors = new double[5];
		final ISolver[] solvers = new ISolver[5];
		final ODEMemoryWriter[] writers = new ODEMemoryWriter[5];
		for (int i = 0; i < 5; i++) {
			writers[i] = new ODEMemoryWriter(1000, 2);
		}
		solvers[0] = new ODE1(decay, writers[0], TSPAN, decay.getInitialConditions(), 0.01);
		solvers[1] = new ODE2(decay, writers[1], TSPAN, decay.getInitialConditions(), 0.01);
		solvers[2] = new ODE3(decay, writers[2], TSPAN, decay.getInitialConditions(), 0.01);
		solvers[3] = new ODE4(decay, writers[3], TSPAN, decay.getInitialConditions(), 0.01);
		solvers[4] = new ODE5(decay, writers[4], TSPAN, decay.getInitialConditions(), 0.01);
		for (int i = 0; i < 5; i++) {
			solvers[i].setOutputOption(ISolver.OutputOption.SpecifiedOutput);
			solvers[i].solve();
			assertEquals(4, writers[i].getRowCount());
			// Column 1 is y1 at t = 3, exactly exp(-3), about 0.0498.
			orderErrors[i] = Math.abs(lastRow(writers[i])[1] - decay.y1(3));
		}
		// Euler with h = 0.01 gives (1 - h)^300, about exp(-3.015), so the error is near 0.015 ×
		// 0.0498 = 7.5e-4.
		assertTrue(orderErrors[0] < 1e-3);
		for (int i = 1; i < 5; i++) {
			// Each order must beat the one below by ten times; with h = 0.01, one more order
			// ideally gains about a hundred.
			assertTrue("order " + (i + 1), orderErrors[i] < orderErrors[i - 1] * 0.1);
		}
	}

	@Test
	public void adaptiveSolversMeetTolerancesOnDecay() {
		final Chain decay = new Chain(1, 2);
		// Absolute tolerance is 1e-8 per state and relative tolerance 1e-6, checked at 1e-4
		// against the exact values.
		checkChain(decay, new ODE23(decay, w(), TSPAN, decay.getInitialConditions(), ATOL, 1e-6), 1e-4);
		checkChain(decay, new ODE45(decay, w(), TSPAN, decay.getInitialConditions(), ATOL, 1e-6), 1e-4);
		checkChain(decay, new ODE853(decay, w(), TSPAN, decay.getInitialConditions(), ATOL, 1e-6), 1e-4);
		checkChain(decay, new ODE113(decay, w(), TSPAN, decay.getInitialConditions(), ATOL, 1e-6), 1e-4);
	}

	@Test
	public void stiffSolversSolveStiffChainInFewSteps() {
		// With rates 1000 and 1, y1 is gone within about 0.01 while y2 decays over the whole span.
		final Chain stiff = new Chain(1000, 1);
		for (int i = 0; i < 5; i++) {
			final ODEMemoryWriter out = w();
			final double[] y0 = stiff.getInitialConditions();
			// Typed as ImplicitStepSolver so that its nsteps can be read.
			final ImplicitStepSolver solver = i == 0 ? new ODE23s(stiff, out, TSPAN, y0, ATOL, 1e-4)
					: i == 1 ? new ODE23t(stiff, out, TSPAN, y0, ATOL, 1e-4)
							: i == 2 ? new ODE23tb(stiff, out, TSPAN, y0, ATOL, 1e-4)
									: i == 3 ? new ODE15s(stiff, out, TSPAN, y0, ATOL, 1e-4)
											: new RADAU5(stiff, out, TSPAN, y0, ATOL, 1e-4);
			checkChain(stiff, solver, 1e-3);
			// an explicit method would need over 1000 steps for stability
			assertTrue(solver.getClass().getSimpleName() + " " + solver.nsteps, solver.nsteps < 500);
		}
		final ODE23tb sparse = new ODE23tb(stiff, w(), TSPAN, stiff.getInitialConditions(), ATOL, 1e-4);
		// Runs the same stiff check with ODE23tb in sparse mode.
		sparse.setSparsityMode(ESparsityMode.SPARSE);
		checkChain(stiff, sparse, 1e-3);
	}

	@Test
	public void terminalEventStopsAndResetsStates() {
		final Chain decay = new Chain(1, 2);
		decay.eventTime = 1.5;
		final ODE45 solver = new ODE45(decay, new ODEMemoryWriter(1000, 2), TSPAN, decay.getInitialConditions(), ATOL,
				1e-6);
		solver.setEventFcn(decay);
		solver.setHaveEventFcn(true);
		solver.solve();
		assertEquals(1.5, solver.getTime(), 1e-9);
		// Tolerance 0: y1 must be exactly the reset value from performEvents, not the exp(-1.5) ≈
		// 0.223 that the decay reaches.
		assertEquals(1.0, solver.getY()[0], 0);
	}

	/** A writer holding fewer points than the solver writes keeps the newest, each with its own states. */
	@Test
	public void writerPastItsCapacityPairsTimesWithStates() throws Exception {
		final Chain decay = new Chain(1, 2);
		final se.belbezo.ecolego.simulation.server.ODEMemoryWriter out = new se.belbezo.ecolego.simulation.server.ODEMemoryWriter(
				5, 1, 2, new int[] { 0, 1 });
		new ODE45(decay, out, TSPAN, decay.getInitialConditions(), ATOL, 1e-6).solve();
		final double[] time = out.getTime();
		assertEquals(5, time.length);
		// The newest kept point is the end time 3.
		assertEquals(3, time[4], 0);
		for (int t = 0; t < time.length; t++) {
			assertTrue(t == 0 || time[t - 1] < time[t]);
			assertEquals("t=" + time[t], decay.y1(time[t]), out.getStates(t)[0], 1e-4);
		}
	}

	/** A save frequency of 2 keeps every second point. */
	@Test
	public void writerWithSaveFrequencyTwoKeepsEverySecondPoint() throws Exception {
		final se.belbezo.ecolego.simulation.server.ODEMemoryWriter out = new se.belbezo.ecolego.simulation.server.ODEMemoryWriter(
				10, 2, 1, null);
		for (int t = 0; t < 6; t++) {
			// Six writes at t = 0..5 keep times 0, 2 and 4: three points, the second at 2.
			out.write(t, t);
		}
		assertEquals(3, out.getTime().length);
		assertEquals(2, out.getTime()[1], 0);
	}

	/**
	 * Shared by w and checkChain. Each solver passed to checkChain must be built on the writer
	 * from the latest w call, or the rows checked belong to another run.
	 */
	private static ODEMemoryWriter writer;

	/** A new writer, which the next checkChain reads. */
	private static ODEMemoryWriter w() {
		writer = new ODEMemoryWriter(100000, 2);
		return writer;
	}

	private static void checkChain(final Chain chain, final IVariableStepSolver solver, final double tol) {
		solver.setOutputOption(ISolver.OutputOption.SpecifiedOutput);
		solver.solve();
		final String name = solver.getClass().getSimpleName();
		assertEquals(name, 4, writer.getRowCount());
		for (int r = 0; r < 4; r++) {
			final double[] row = writer.getRow(r);
			assertEquals(name, TSPAN[r], row[0], 0);
			assertEquals(name, chain.y1(row[0]), row[1], tol);
			assertEquals(name, chain.y2(row[0]), row[2], tol);
		}
	}
}
