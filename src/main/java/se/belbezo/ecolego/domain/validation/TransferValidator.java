/*
 * Validates one entry of a transfer, selected by indices. Its equation is required, a transfer
 * that multiplies with the donor may not have a SourceSink as source, and an event, when set, is
 * validated too. An equation reuses its stored result when already validated and free of mapped
 * values; otherwise it is revalidated with the transfer as context.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.SourceSink;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;
import se.belbezo.facilialib.domain.validation.ValidationManager;

public class TransferValidator extends AbstractEntryDataObjectValidator
{

	@Override
	public void validateEntry (ValidationResult result, Object... indices)
	{
		Transfer container = (Transfer) getTarget ();

		// Validate Equation
		Equation equation = PropertyHelper.getTransferEquation (container, indices);
		if (equation == null)
		{
			result.add (new SourceValidationMessage (getTarget (), Severity.ERROR, EcolegoMessages.getString ("TransferValidator.ExpressionMissingErrorMessage")));
		}
		else
		{
			if (equation.isValidated () && !equation.isContainsMappedValues ())
				result.addAllFrom (equation.getValidationResult ());
			else
				result.addAllFrom (ValidationManager.getInstance ().validate (equation, container));
		}

		// Boolean.TRUE.equals treats a null flag as false, so an unset flag never triggers the
		// source check.
		boolean multiplyWithDonor = java.lang.Boolean.TRUE.equals (PropertyHelper.isMultiplyWithDonor (container, indices));
		if (multiplyWithDonor && container.getSource () instanceof SourceSink)
		{
			result.add (new SourceValidationMessage (getTarget (), Severity.ERROR, EcolegoMessages.getString ("TransferValidator.CannotMultiplyWithSourceErrorMessage")));
		}

		// Validate optional event
		Equation event = PropertyHelper.getTransferEvent (container, indices);
		// The event is optional, so null adds no message.
		if (event != null)
		{
			if (event.isValidated () && !event.isContainsMappedValues ())
				result.addAllFrom (event.getValidationResult ());
			else
				result.addAllFrom (ValidationManager.getInstance ().validate (event, container));
		}

	}
}
