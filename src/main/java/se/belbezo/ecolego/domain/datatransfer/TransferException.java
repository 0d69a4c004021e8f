/*
 * Checked exception for transfer failures, wrapping a cause or message.
 */
package se.belbezo.ecolego.domain.datatransfer;

public class TransferException extends Exception {

	public TransferException(Exception e) {
		super(e);
	}

	public TransferException(String message) {
		super(message);
	}
}
