package se.belbezo.facilialib.domain.validation;

/**
 * A validator that keeps its target and context; subclasses validate them in
 * {@link #validate()}.
 */
public abstract class AbstractValidator implements ContextValidator {

	private Object target;
	private Object context;

	@Override
	public Object getTarget() {
		return target;
	}

	@Override
	public void setTarget(Object target) {
		this.target = target;
	}

	@Override
	public Object getContext() {
		return context;
	}

	@Override
	public void setContext(Object context) {
		this.context = context;
	}

	/**
	 * Adds an error about the target to the given result.
	 */
	protected void addError(ValidationResult result, String text) {
		result.addError(getTarget(), text);
	}

	/**
	 * Adds a warning about the target to the given result.
	 */
	protected void addWarning(ValidationResult result, String text) {
		result.add(new com.jgoodies.validation.message.SimpleValidationMessage(text,
				com.jgoodies.validation.Severity.WARNING, getTarget()));
	}
}
