package se.belbezo.ecolego.io;

/**
 * Thrown when simulation results cannot be stored in or read from the result repository.
 */
public class RepositoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public RepositoryException(String message) {
		super(message);
	}

	public RepositoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
