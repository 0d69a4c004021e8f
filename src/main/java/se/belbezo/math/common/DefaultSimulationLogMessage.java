/*
 * Carries one simulation log entry: a message type, text, iteration, batch and solver messages,
 * all set once by a constructor and only read back through the interface getters.
 */
package se.belbezo.math.common;

import java.util.Collections;
import java.util.List;

import se.belbezo.math.ode.solvers.message.ISolverMessage;

/**
 * Immutable log entry.
 */
public class DefaultSimulationLogMessage implements ISimulationLogMessage {
	private final EMessageType messageType;
	private final String message;
	private final int iteration;
	private final String batch;
	private final List<ISolverMessage> solverMessages;

	public DefaultSimulationLogMessage(final EMessageType messageType, final String message, final int iteration,
			final String batch, final List<ISolverMessage> solverMessages) {
		this.messageType = messageType;
		this.message = message;
		this.iteration = iteration;
		this.batch = batch;
		// A null list becomes the shared empty list from Collections, so getSolverMessages never
		// returns null; that empty list cannot be modified.
		this.solverMessages = solverMessages != null ? solverMessages : Collections.<ISolverMessage> emptyList();
	}

	public DefaultSimulationLogMessage(final EMessageType messageType, final String message) {
		// Iteration 0, an empty batch and no solver messages.
		this(messageType, message, 0, "", null);
	}

	@Override
	public EMessageType getMessageType() {
		return messageType;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public int getIteration() {
		return iteration;
	}

	@Override
	public String getBatch() {
		return batch;
	}

	@Override
	public List<ISolverMessage> getSolverMessages() {
		return solverMessages;
	}

	@Override
	public String toString() {
		// Only the type and the text; iteration, batch and solver messages are left out.
		return messageType + ": " + message;
	}
}
