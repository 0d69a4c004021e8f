package se.belbezo.math.ode;

/**
 * A state of the model took a value it must not have.
 */
public class StateErrorException extends SolverException {
	private static final long serialVersionUID = 1L;

	public StateErrorException(final String message) {
		super(message);
	}

	public StateErrorException(final String message, final String type, final int state) {
		super(message, type, state);
	}
}
