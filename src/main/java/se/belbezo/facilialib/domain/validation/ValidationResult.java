package se.belbezo.facilialib.domain.validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.jgoodies.validation.ValidationMessage;
import com.jgoodies.validation.message.SimpleValidationMessage;

/**
 * Collects validation messages in order. {@link #EMPTY} is an empty result that cannot be
 * changed.
 */
public class ValidationResult implements Iterable<ValidationMessage> {

	public static final ValidationResult EMPTY = new ValidationResult(Collections.<ValidationMessage> emptyList());

	private final List<ValidationMessage> messages;

	public ValidationResult() {
		this(new ArrayList<ValidationMessage>());
	}

	private ValidationResult(List<ValidationMessage> messages) {
		this.messages = messages;
	}

	public void add(ValidationMessage message) {
		messages.add(message);
	}

	public void addError(String text) {
		add(new SimpleValidationMessage(text, com.jgoodies.validation.Severity.ERROR));
	}

	public void addWarning(String text) {
		add(new SimpleValidationMessage(text, com.jgoodies.validation.Severity.WARNING));
	}

	public void addAllFrom(ValidationResult other) {
		messages.addAll(other.messages);
	}

	public void addAllFrom(com.jgoodies.validation.ValidationResult other) {
		messages.addAll(other.getMessages());
	}

	public boolean isEmpty() {
		return messages.isEmpty();
	}

	public int size() {
		return messages.size();
	}

	/**
	 * @return the messages, not to be changed
	 */
	public List<ValidationMessage> asList() {
		return Collections.unmodifiableList(messages);
	}

	public int getNumberOfErrors() {
		int n = 0;
		for (ValidationMessage m : messages) {
			if (m.severity() == com.jgoodies.validation.Severity.ERROR) {
				n++;
			}
		}
		return n;
	}

	public boolean hasErrors() {
		return getNumberOfErrors() > 0;
	}

	/**
	 * @return the highest severity of the messages, OK when there are none
	 */
	public com.jgoodies.validation.Severity getSeverity() {
		com.jgoodies.validation.Severity s = com.jgoodies.validation.Severity.OK;
		for (ValidationMessage m : messages) {
			s = com.jgoodies.validation.Severity.max(s, m.severity());
		}
		return s;
	}

	/**
	 * @return the texts of the messages, one per line
	 */
	public String getMessagesText() {
		StringBuilder b = new StringBuilder();
		for (ValidationMessage m : messages) {
			if (b.length() > 0) {
				b.append('\n');
			}
			b.append(m.formattedText());
		}
		return b.toString();
	}

	/**
	 * @return the same messages in a JGoodies result
	 */
	public com.jgoodies.validation.ValidationResult toJGoodies() {
		com.jgoodies.validation.ValidationResult r = new com.jgoodies.validation.ValidationResult();
		r.addAll(messages);
		return r;
	}

	@Override
	public Iterator<ValidationMessage> iterator() {
		return asList().iterator();
	}

	@Override
	public String toString() {
		return getMessagesText();
	}
}
