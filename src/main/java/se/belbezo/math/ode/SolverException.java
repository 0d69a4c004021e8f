package se.belbezo.math.ode;

/**
 * Integration failed. The type tells known causes apart (e.g. {@link #NaN}); the state is the
 * number of the state concerned, or -1.
 */
public class SolverException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public static final String NaN = "NaN";
	public static final String INFINITY = "Infinity";
	public static final String TOLERANCE_NOT_MET = "IntegrationTolNotMet";

	private final String type;
	private final int state;

	public SolverException(final String message) {
		this(message, null, -1);
	}

	public SolverException(final String message, final String type) {
		this(message, type, -1);
	}

	public SolverException(final String message, final String type, final int state) {
		super(message);
		this.type = type;
		this.state = state;
	}

	public String getType() {
		return type;
	}

	public int getState() {
		return state;
	}
}
