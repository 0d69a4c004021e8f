package se.belbezo.math.ode.solvers.message;

/**
 * A note a solver leaves about a run, e.g. that a tolerance could not be met. Messages of one
 * kind can be merged into one.
 */
public interface ISolverMessage {

	String getTitle();

	String getDetails();

	String[] getPropertyNames();

	/** Values in the order of the property names. */
	Object[] getProperties();

	boolean canMergeWith(ISolverMessage other);

	void mergeWith(ISolverMessage other);
}
