/*
 * Validates a delay in two stages. First it checks that the target compartment exists and is
 * enabled. Then, through the inherited entry handling, it checks that the delay time equation for
 * the given indices is present and valid.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;
import se.belbezo.facilialib.domain.validation.ValidationManager;

/**
 * Validates a Delay. A valid delay must have an enabled target and valid
 * delay time expressions.
 */
public class DelayValidator extends AbstractEntryDataObjectValidator {

	@Override
	public void validateEntries(ValidationResult result) {
		Compartment target = PropertyHelper.getTarget((Delay)getTarget()); 
		// A missing or disabled target adds an error but does not stop the entry checks below, so
		// all problems are reported together.
		if (target == null)
			result.add(new SourceValidationMessage(getTarget(),Severity.ERROR,EcolegoMessages.getString("DelayValidator.TargetMissingErrorMessage")));
		else if (!target.isImplicitlyEnabled())
			result.add(new SourceValidationMessage(getTarget(),Severity.ERROR,EcolegoMessages.getString("DelayValidator.TargetDisabledErrorMessage")));

		super.validateEntries(result);
	}

	@Override
	public void validateEntry(ValidationResult result, Object... indices) {
		Delay container = (Delay)getTarget();

		Equation value = PropertyHelper.getDelayTime(container, indices);
		if (value == null)
			result.add(new SourceValidationMessage(getTarget(),Severity.ERROR,EcolegoMessages.getString("DelayValidator.DelayTimeMissingErrorMessage")));
		else if (value.isValidated() && !value.isContainsMappedValues())
			result.addAllFrom(value.getValidationResult());
		else
			result.addAllFrom(ValidationManager.getInstance().validate(value,container));
	}

}
