/*
 * Validates an index list's name and id and then each of its indices, stores the merged result on
 * the list and returns it.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.ValidationResult;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.facilialib.domain.IValidateable;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.validation.ValidationManager;

public class IndexListValidator extends DataObjectValidator {

	@Override
	public ValidationResult validate() {
		ValidationResult result = validateNameAndId();
		validateIndices(result);
		((IValidateable)getTarget()).setValidationResult(result);
		return result;
	}

	protected void validateIndices(ValidationResult result) {
		EcolegoIndexList i  = (EcolegoIndexList) getTarget();
		for (IIndex index : i) {
			// Only indices not yet validated go to the ValidationManager, with the list as
			// context; the stored result of every index is then merged in.
			if (!index.isValidated()) {
				ValidationManager.getInstance().validate(index, i);	
			}
			result.addAllFrom(index.getValidationResult());
		}
	}
}
