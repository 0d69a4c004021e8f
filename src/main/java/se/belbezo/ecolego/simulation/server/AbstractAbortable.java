/*
 * Keeps an abort flag, reason and message in volatile fields, so an abort requested on one thread
 * is seen by a worker polling checkAborted, which then throws an AbortException carrying that
 * reason and message; clearAborted resets only the flag, leaving the old reason and message
 * stored.
 */
package se.belbezo.ecolego.simulation.server;

import se.belbezo.math.common.IAbortable;
import se.belbezo.math.common.SimulationException;

public class AbstractAbortable implements IAbortable {
	private volatile boolean aborted;
	private volatile EReason cause;
	private volatile String message;


	public void abort() {
		abort(EReason.USER_INITIATED);
	}

	public void abort(EReason reason) {
		abort(reason, null);
	}

	public void abort(EReason _cause, String _message) {
		this.aborted = true;
		this.cause = _cause;
		this.message = _message;
	}

	public void clearAborted() {
		this.aborted = false;
	}

	public boolean isAborted() {
		return this.aborted;
	}

	protected void checkAborted() throws SimulationException {
		if (isAborted()) throw new AbortException(this.cause, this.message);
	}

}
