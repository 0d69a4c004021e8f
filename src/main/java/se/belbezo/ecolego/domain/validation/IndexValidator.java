/*
 * Validates only an index's name and id, stores that result on the index and returns it.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.ValidationResult;

import se.belbezo.facilialib.domain.IValidateable;

public class IndexValidator extends DataObjectValidator {

	@Override
	public ValidationResult validate() {
		ValidationResult result = validateNameAndId();
		((IValidateable)getTarget()).setValidationResult(result);
		return result;
	}
}
