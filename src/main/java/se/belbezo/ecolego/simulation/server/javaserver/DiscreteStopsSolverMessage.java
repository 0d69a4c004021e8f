/*
 * Solver message that reports a number of discrete stops; two messages of this type merge by
 * adding their counts.
 */
package se.belbezo.ecolego.simulation.server.javaserver;

import java.io.PrintWriter;
import java.io.StringWriter;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.math.ode.solvers.message.ISolverMessage;

public class DiscreteStopsSolverMessage implements ISolverMessage {

	int nStops;
	
	public DiscreteStopsSolverMessage(int nsteps) {
		nStops = nsteps;
	}

	@Override
	public Object[] getProperties() {
		return new Object[] {nStops};
	}

	/**
	 * Resolved once, when the class loads; its single label pairs with the single value that
	 * getProperties returns.
	 */
	private static final String[] propertyNames = new String[] { EcolegoMessages.getString("DiscreteStopsSolverMessage.DiscreteStopsLabel") };

	@Override
	public String[] getPropertyNames() {
		return propertyNames;
	}

	@Override
	public String getDetails() {
		return null;
	}

	@Override
	public String getTitle() {
		return EcolegoMessages.getString("DiscreteStopsSolverMessage.Title");
	}

	@Override
	public String toString() {
		StringWriter w = new StringWriter();
		PrintWriter out = new PrintWriter(w);
		// The localized message is used as a format string, and the stop count is its only
		// argument.
		out.printf(EcolegoMessages.getString("DiscreteStopsSolverMessage.Message"), nStops);
		return w.toString();
	}

	@Override
	public boolean canMergeWith(ISolverMessage message) {
		if(message instanceof DiscreteStopsSolverMessage)
			return true;
		return false;
	}

	@Override
	public void mergeWith(ISolverMessage message) {
		if(message instanceof DiscreteStopsSolverMessage) {
			DiscreteStopsSolverMessage m = (DiscreteStopsSolverMessage)message;
			// For example, merging a message with 5 stops into one with 3 leaves this one with 8;
			// messages of any other type are ignored.
			nStops += m.nStops;
		}
	}

}
