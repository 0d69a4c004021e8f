package se.belbezo.facilialib.gui.component;

/**
 * Something (a dialog, an editor) that is closed by confirming or cancelling.
 */
public interface IConfirmable {
	void confirm();

	void cancel();
}
