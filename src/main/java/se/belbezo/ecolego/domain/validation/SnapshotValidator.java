/*
 * Validates one entry of a snapshot, selected by indices. Its target, initial value and event
 * equations must all be present, and each one present contributes its own validation messages. A
 * stored result is reused when the equation is already validated and holds no mapped values.
 * Otherwise the equation is validated again through the ValidationManager with the snapshot as
 * context.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Snapshot;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;
import se.belbezo.facilialib.domain.validation.ValidationManager;

public class SnapshotValidator extends AbstractEntryDataObjectValidator
{

	@Override
	public void validateEntry (ValidationResult result, Object... indices)
	{
		Snapshot container = (Snapshot) getTarget ();

		Equation value = PropertyHelper.getTarget (container, indices);
		if (value == null)
		{
			result.add (new SourceValidationMessage (getTarget (), Severity.ERROR, EcolegoMessages.getString ("SnapshotValidator.TargetMissingErrorMessage")));
		}
		else
		{
			// Equations with mapped values never reuse their stored result, so they are
			// revalidated against this snapshot on every call.
			if (value.isValidated () && !value.isContainsMappedValues ())
				result.addAllFrom (value.getValidationResult ());
			else
				result.addAllFrom (ValidationManager.getInstance ().validate (value, container));
		}

		Equation initialValue = PropertyHelper.getInitialValue (container, indices);
		if (initialValue == null)
		{
			result.add (new SourceValidationMessage (getTarget (), Severity.ERROR, EcolegoMessages.getString ("SnapshotValidator.InitalValueMissingErrorMessage")));
		}
		else
		{
			if (initialValue.isValidated () && !initialValue.isContainsMappedValues ())
				result.addAllFrom (initialValue.getValidationResult ());
			else
				result.addAllFrom (ValidationManager.getInstance ().validate (initialValue, container));
		}
		// Unlike a transfer's event, the snapshot's event is mandatory, and its absence is an
		// error.
		Equation event = PropertyHelper.getEvent (container, indices);
		if (event == null)
		{
			result.add (new SourceValidationMessage (getTarget (), Severity.ERROR, EcolegoMessages.getString ("SnapshotValidator.EventMissingErrorMessage")));
		}
		else
		{
			if (event.isValidated () && !event.isContainsMappedValues ())
				result.addAllFrom (event.getValidationResult ());
			else
				result.addAllFrom (ValidationManager.getInstance ().validate (event, container));
		}

	}
}
