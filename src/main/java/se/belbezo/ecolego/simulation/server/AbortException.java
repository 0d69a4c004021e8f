package se.belbezo.ecolego.simulation.server;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.math.common.IAbortable;
import se.belbezo.math.common.SimulationException;

/**
 * Thrown when a run is aborted. The reason is never null, since the constructor falls back to user
 * initiated.
 */
public class AbortException extends SimulationException {

	private final IAbortable.EReason reason;


	/**
	 * Reports a user-initiated abort with the standard message.
	 */
	public AbortException() {
		this(null, null);
	}

	/**
	 * @param _reason the abort reason, defaults to user initiated when null
	 * @param pMessage the details, defaults to the standard abort message when null
	 */
	public AbortException(IAbortable.EReason _reason, String pMessage) {
		super(pMessage != null ? pMessage : EcolegoMessages
				.getString("AbstractAbortable.AbortedErrorMessage"));

		reason = _reason != null ? _reason : IAbortable.EReason.USER_INITIATED;
	}


	public IAbortable.EReason getReason() {
		return this.reason;
	}


}
