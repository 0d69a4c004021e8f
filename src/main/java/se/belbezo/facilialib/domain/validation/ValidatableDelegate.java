package se.belbezo.facilialib.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import se.belbezo.facilialib.domain.IValidateable;
import se.belbezo.facilialib.domain.common.IModelNode;

/**
 * Keeps the validation result of an object. Invalidating drops the result, tells the listeners
 * registered with the {@link ValidationManager} and invalidates the parent too, since its result
 * includes this one.
 */
public class ValidatableDelegate implements IValidateable {

	private final Object source;
	private IModelNode parent;
	private ValidationResult result;

	public ValidatableDelegate(Object source) {
		this.source = source;
	}

	public void setParent(IModelNode parent) {
		this.parent = parent;
	}

	public IModelNode getParent() {
		return parent;
	}

	@Override
	public ValidationResult getValidationResult() {
		return result != null ? result : ValidationResult.EMPTY;
	}

	@Override
	public void setValidationResult(ValidationResult result) {
		this.result = result;
		if (source instanceof IValidateable) {
			ValidationManager.getInstance().fireValidated((IValidateable) source);
		}
	}

	/**
	 * @return the highest severity of the result, or null when not validated
	 */
	@Override
	public Severity getValidationState() {
		return result == null ? null : result.getSeverity();
	}

	@Override
	public boolean isValidated() {
		return result != null;
	}

	@Override
	public void invalidate() {
		result = null;
		if (source instanceof IValidateable) {
			ValidationManager.getInstance().fireInvalidated((IValidateable) source);
		}
		if (parent != null && parent != source) {
			parent.invalidate();
		}
	}
}
