package se.belbezo.facilialib.domain;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

/**
 * An object that keeps the result of its latest validation.
 */
public interface IValidateable {

	ValidationResult getValidationResult();

	void setValidationResult(ValidationResult result);

	/**
	 * @return the highest severity of the latest result, or null when not validated
	 */
	Severity getValidationState();

	boolean isValidated();

	/**
	 * Drops the latest result, so that the object is validated again.
	 */
	void invalidate();
}
