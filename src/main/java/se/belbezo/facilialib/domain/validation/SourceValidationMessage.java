package se.belbezo.facilialib.domain.validation;

import com.jgoodies.validation.Severity;

/**
 * A validation message that names the object it is about.
 */
public class SourceValidationMessage implements ValidationMessage {

	private final Object source;
	private final Severity severity;
	private final String text;

	public SourceValidationMessage(Object source, Severity severity, String text) {
		this.source = source;
		this.severity = severity;
		this.text = text;
	}

	public SourceValidationMessage(Object source, se.belbezo.facilialib.domain.validation.Severity severity,
			String text) {
		this(source, severity.toJGoodies(), text);
	}

	/**
	 * @return the object the message is about, may be null
	 */
	@Override
	public Object getSource() {
		return source;
	}

	@Override
	public Severity severity() {
		return severity;
	}

	@Override
	public String formattedText() {
		return text;
	}

	/**
	 * @return the source
	 */
	@Override
	public Object key() {
		return source;
	}

	@Override
	public String toString() {
		return text;
	}
}
