package se.belbezo.facilialib.gui.util;

/**
 * Progress of a long task: started, progressed (with percent and message), finished, cancelled or
 * failed.
 */
public class ProgressEvent {
	public enum Type {
		STARTED, PROGRESSED, FINISHED, CANCELLED, ERROR
	}

	private final Type type;
	private final String message;
	private final int progress;

	public ProgressEvent(Type type, String message, int progress) {
		this.type = type;
		this.message = message;
		this.progress = progress;
	}

	public Type getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public int getProgress() {
		return progress;
	}
}
