/*
 * Validates a mappable index list the same way as its parent: name and id first, then every index,
 * with the merged result stored on the list and returned.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.ValidationResult;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.facilialib.domain.IValidateable;

public class MappableIndexListValidator extends IndexListValidator {

	@Override
	public ValidationResult validate() {
		ValidationResult result = validateNameAndId();
		EcolegoIndexList target = (EcolegoIndexList) getTarget();
		validateIndices(result);
		((IValidateable)getTarget()).setValidationResult(result);
		return result;
	}
}
