/*
 * Validates each entry of a discrete event by checking its first and second expressions for the
 * given indices. A missing expression adds an error; a present one either reuses its stored result
 * or is validated again.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;
import se.belbezo.facilialib.domain.validation.ValidationManager;

public class DiscreteEventValidator extends AbstractEntryDataObjectValidator {

	@Override
	public void validateEntry(ValidationResult result, Object... indices) {
		DiscreteEvent container = (DiscreteEvent)getTarget();
		Equation value = PropertyHelper.getFirstExpression(container, indices);
		if (value == null)
			result.add(new SourceValidationMessage(getTarget(),Severity.ERROR,EcolegoMessages.getString("DiscreteEventValidator.FirstExpressionMissingErrorMessage")));
		else if (value.isValidated() && !value.isContainsMappedValues())
			result.addAllFrom(value.getValidationResult());
		else
			result.addAllFrom(ValidationManager.getInstance().validate(value,container));

		// The second expression is checked even when the first is missing, so both errors can
		// appear for one entry.
		value = PropertyHelper.getSecondExpression(container, indices);
		if (value == null)
			result.add(new SourceValidationMessage(getTarget(),Severity.ERROR,EcolegoMessages.getString("DiscreteEventValidator.SecondExpressionMissingErrorMessage")));
		else if (value.isValidated() && !value.isContainsMappedValues())
			result.addAllFrom(value.getValidationResult());
		else
			result.addAllFrom(ValidationManager.getInstance().validate(value,container));
	}

}
