/*
 * Validates a sub system's name and id and stores the result on the target, which must be both an
 * IValidateable and an IDataObject.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.ValidationResult;

import se.belbezo.facilialib.domain.IValidateable;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.validation.AbstractValidator;
import se.belbezo.facilialib.domain.validation.ValidationManager;

public class SubSystemValidator extends AbstractValidator
{

	@Override
	public ValidationResult validate ()
	{
		ValidationResult result = validateNameAndId ();
		((IValidateable) getTarget ()).setValidationResult (result);
		return result;
	}
	
	/**
	 * Validate name and Id
	 */
	protected ValidationResult validateNameAndId()
	{
		IDataObject dataObject = (IDataObject) getTarget ();
		ValidationResult result = new ValidationResult ();
		// Only validate objects that have a parent
		if (dataObject.getParent () != null)
		{
			// The name and id checks both run, and their messages are merged into one result.
			result.addAllFrom (ValidationManager.getInstance ().validateName (dataObject.getName (), dataObject));
			result.addAllFrom (ValidationManager.getInstance ().validateId (dataObject.getId (), dataObject));
		}
		
		// An object without a parent gets an empty result, which validate still stores on it.
		return result;	
	}

}
