package se.belbezo.math.common;

/**
 * A simulation could not be set up or run. An error code tells known causes apart.
 */
public class SimulationException extends Exception {
	private static final long serialVersionUID = 1L;

	/** Known causes of a failed simulation. */
	public enum ErrorCode {
		UNKNOWN, ABORTED, FS_CONFLICT
	}

	private final ErrorCode errorCode;

	/** The one subclass, the abort of a run, comes through here: its code is ABORTED. */
	public SimulationException(final String message) {
		super(message);
		this.errorCode = getClass() == SimulationException.class ? ErrorCode.UNKNOWN : ErrorCode.ABORTED;
	}

	public SimulationException(final String message, final Throwable cause) {
		super(message, cause);
		this.errorCode = ErrorCode.UNKNOWN;
	}

	/** A null code counts as UNKNOWN. */
	public SimulationException(final ErrorCode errorCode, final String message) {
		super(message);
		this.errorCode = errorCode != null ? errorCode : ErrorCode.UNKNOWN;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
