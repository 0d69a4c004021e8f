package se.belbezo.facilialib.domain;

/**
 * Thrown when an object cannot be added because one with the same name or id already exists, or
 * another listener refused the change.
 */
public class AlreadyExistsException extends IllegalArgumentException {

	private static final long serialVersionUID = 1L;

	public AlreadyExistsException(String message) {
		super(message);
	}

	public AlreadyExistsException(String message, Throwable cause) {
		super(message, cause);
	}
}
