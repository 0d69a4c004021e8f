package se.belbezo.math.common;

import java.util.List;

import se.belbezo.math.ode.solvers.message.ISolverMessage;

/**
 * One entry of a simulation log: its type, text, the iteration and batch it belongs to and the
 * solver messages behind it.
 */
public interface ISimulationLogMessage {

	enum EMessageType {
		INFORMATION, WARNING, ERROR, CONSOLE
	}

	EMessageType getMessageType();

	String getMessage();

	int getIteration();

	String getBatch();

	List<ISolverMessage> getSolverMessages();
}
