/*
 * Carries one report from a simulation run: a phase type, the simulator state, a progress value,
 * log messages and free text messages, stamped with the time it was created. The fields are fixed
 * at construction, and getters return the stored list and array as they are. getMessage and
 * getTimeString derive their values from the stored messages and timestamp.
 */
package se.belbezo.facilialib.gui.event;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import se.belbezo.facilialib.simulation.ESimState;
import se.belbezo.math.common.ISimulationLogMessage;

/**
 * A change of state, progress or an error reported by a simulation server.
 */
public class SimulationEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Phases come as pairs of a start and its completion, such as ODE_SOLVING and
	 * ODE_SOLVING_COMPLETE.
	 */
	public enum Type {
		CONNECTING, CONNECTED, ERROR, BUILDING_MODEL, BUILDING_MODEL_COMPLETE, EXPORTING_MODEL,
		EXPORTING_MODEL_COMPLETE, PARAMETER_PROCESSING, PARAMETER_PROCESSING_COMPLETE,
		PRE_PROCESSING, PRE_PROCESSING_COMPLETE, ODE_SOLVING, ODE_SOLVING_COMPLETE,
		POST_PROCESSING, POST_PROCESSING_COMPLETE, OPTIMIZING, OPTIMIZATION_PROGRESSED,
		OPTIMIZATION_COMPLETE, SIMULATION_STARTED, SIMULATION_PROGRESSED, SIMULATION_PAUSED,
		SIMULATION_CONTINUED, SIMULATION_COMPLETE, SIMULATION_FAILED, SIMULATION_ABORTED
	}

	private final Type type;
	private final ESimState state;
	private final int progress;
	private final List<ISimulationLogMessage> log;
	/**
	 * May be null or empty; getMessage handles both cases by returning null.
	 */
	private final String[] messages;
	/**
	 * Stamped when the event is constructed, not when a listener receives it.
	 */
	private final long time = System.currentTimeMillis();

	public SimulationEvent(Object source, Type type, ESimState state, int progress,
			List<ISimulationLogMessage> log, String[] messages) {
		super(source);
		this.type = type;
		this.state = state;
		this.progress = progress;
		this.log = log;
		this.messages = messages;
	}

	public Type getType() {
		return type;
	}

	public ESimState getState() {
		return state;
	}

	public int getProgress() {
		return progress;
	}

	public List<ISimulationLogMessage> getLog() {
		return log;
	}

	/** The first message, or <code>null</code>. */
	public String getMessage() {
		// Only the first element is read; for messages {"a", "b"} the result is "a".
		return messages != null && messages.length > 0 ? messages[0] : null;
	}

	public String[] getMessages() {
		return messages;
	}

	/** The time of the event as HH:mm:ss. */
	public String getTimeString() {
		// A new formatter on each call avoids sharing a SimpleDateFormat, which is not
		// thread-safe. The time is shown on a 24-hour clock in the default time zone.
		return new SimpleDateFormat("HH:mm:ss").format(new Date(time));
	}
}
