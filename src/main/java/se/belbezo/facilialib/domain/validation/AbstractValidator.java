package se.belbezo.facilialib.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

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
		result.add(new SourceValidationMessage(getTarget(), Severity.ERROR, text));
	}

	/**
	 * Adds a warning about the target to the given result.
	 */
	protected void addWarning(ValidationResult result, String text) {
		result.add(new SourceValidationMessage(getTarget(), Severity.WARNING, text));
	}
}
