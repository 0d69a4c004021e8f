/*
 * Collects the messages of a run in a list that subclasses add to through log. Each message holds
 * a title, details and the solver time. Subclasses supply solve.
 */
package se.belbezo.math.ode.solvers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import se.belbezo.math.ode.solvers.message.ISolverMessage;
import se.belbezo.math.ode.solvers.message.SolverMessage;

/**
 * Base of all solvers: collects the messages a run leaves.
 */
public abstract class AbstractSolver implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<ISolverMessage> logEntries = new ArrayList<ISolverMessage>();

	public List<ISolverMessage> getLogEntries() {
		// Returns the list itself, so entries logged later also show up to the caller.
		return logEntries;
	}

	protected void log(final String title, final String details, final double t) {
		logEntries.add(new SolverMessage(title, details, t));
	}

	public abstract void solve();
}
