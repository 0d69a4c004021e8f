package se.belbezo.math.ode;

import java.util.List;

import se.belbezo.math.ode.solvers.message.ISolverMessage;

/**
 * Integrates an ODE over tspan from y0, writing the solution to its writer.
 */
public interface ISolver {

	/** Which time points are written. */
	enum OutputOption {
		/** The points the solver steps to, plus refine - 1 interpolated points within each step. */
		RefinedOutput,
		/** Only the points of tspan. */
		SpecifiedOutput,
		/** The solver's points and the points of tspan. */
		AdditionalOutput
	}

	void setTspan(double[] tspan);

	void setY0(double[] y0);

	void solve();

	double getTime();

	void setStopFlag(Boolean stopFlag);

	void setOutputOption(OutputOption outputOption);

	boolean stats();

	void stats(boolean stats);

	List<ISolverMessage> getLogEntries();
}
