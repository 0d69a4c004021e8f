package se.belbezo.math.ode.integrators;

import java.util.List;

import se.belbezo.math.ode.solvers.message.ISolverMessage;

/**
 * Integrates a model over its output times in one call, performing events on the way.
 */
public interface IODEIntegrator {

	/** Which time points are written. */
	enum EOutputMode {
		/** The output times only. */
		Specified,
		/** Every accepted step. */
		Accepted,
		/** Every accepted step and the output times. */
		All
	}

	void integrate(double[] y0);

	double getTime();

	void abort();

	List<ISolverMessage> getLogEntries();
}
