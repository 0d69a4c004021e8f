package se.belbezo.facilialib.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.message.AbstractValidationMessage;

/**
 * A validation message that names the object it is about (its key).
 */
public class SourceValidationMessage extends AbstractValidationMessage implements ValidationMessage {

	private static final long serialVersionUID = 1L;

	private final Object source;

	public SourceValidationMessage(Object source, Severity severity, String text) {
		super(text, severity, source);
		this.source = source;
	}

	/**
	 * @return the object the message is about, may be null
	 */
	@Override
	public Object getSource() {
		return source;
	}

	@Override
	public String toString() {
		return formattedText();
	}
}
