package se.belbezo.math.ode.solvers.message;

/**
 * A solver message of one kind (title) with one row of properties per occurrence; messages of the
 * same title merge by counting their occurrences.
 */
public class SolverMessage implements ISolverMessage {
	private final String title;
	private final String details;
	private final double time;
	private int count = 1;

	public SolverMessage(final String title, final String details, final double time) {
		this.title = title;
		this.details = details;
		this.time = time;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getDetails() {
		return details;
	}

	@Override
	public String[] getPropertyNames() {
		return new String[] { "First time", "Occurrences" };
	}

	@Override
	public Object[] getProperties() {
		return new Object[] { time, count };
	}

	@Override
	public boolean canMergeWith(final ISolverMessage other) {
		return other instanceof SolverMessage && title.equals(other.getTitle());
	}

	@Override
	public void mergeWith(final ISolverMessage other) {
		count += ((SolverMessage) other).count;
	}

	@Override
	public String toString() {
		return details;
	}
}
