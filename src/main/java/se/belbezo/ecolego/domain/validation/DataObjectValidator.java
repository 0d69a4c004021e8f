/*
 * Validates a single data object by checking its name and ID through the ValidationManager and
 * storing the result on the object.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.ValidationResult;

import se.belbezo.facilialib.domain.IValidateable;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.validation.AbstractValidator;
import se.belbezo.facilialib.domain.validation.ValidationManager;

public class DataObjectValidator extends AbstractValidator {

	public DataObjectValidator() {
		super();
	}

	@Override
	public ValidationResult validate() {
		ValidationResult result = validateNameAndId();
		((IValidateable)getTarget()).setValidationResult(result);

		return result;
	}

	protected ValidationResult validateNameAndId() {
		IDataObject dataObject = (IDataObject)getTarget();

		ValidationResult result = new ValidationResult();
		// An object without a parent gets an empty result, so the name and ID rules apply only
		// once it sits in a parent.
		if (dataObject.getParent() != null)
		{
			result.addAllFrom(ValidationManager.getInstance().validateName(dataObject.getName(), dataObject));
			result.addAllFrom(ValidationManager.getInstance().validateId(dataObject.getId(), dataObject));
		}

		return result;
	}

}
