package se.belbezo.math.common;

/**
 * Something that can be asked to stop a running computation.
 */
public interface IAbortable {

	/** Why a computation was aborted. */
	enum EReason {
		USER_INITIATED, TIME_OUT
	}

	void abort();

	boolean isAborted();
}
