package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.RecorderEntry;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;
import se.belbezo.facilialib.domain.validation.ValidationManager;

/**
 * The target expression is required; the reset, start and stop events are optional. Each equation
 * is checked with the container as context.
 */
public class RecorderValidator extends AbstractEntryDataObjectValidator
{

    @Override
    public void validateEntry(ValidationResult result, Object... indices)
    {
        // Validate the target expression
        @SuppressWarnings("unchecked")
        EntryDataObject<RecorderEntry> container = (EntryDataObject<RecorderEntry>) getTarget();
        Equation value = PropertyHelper.getTargetExpression(container, indices);
        if (value == null)
        {
            // A missing target is reported against the whole recorder, not against this entry.
            result.add(new SourceValidationMessage(getTarget(), Severity.ERROR, EcolegoMessages.getString("RecorderValidator.TargetMissingErrorMessage")));
        } else if (value.isValidated() && !value.isContainsMappedValues())
        { // Reuse the earlier validation result only when there are no
          // mapped values
            result.addAllFrom(value.getValidationResult());
        } else
        {
            // This path also covers equations that were never validated.
            result.addAllFrom(ValidationManager.getInstance().validate(value, container));
        }

        // Validate reset event (if defined)
        value = PropertyHelper.getResetEvent(container, indices);
        // An undefined event adds nothing to the result.
        if (value != null)
        {
            if (value.isValidated() && !value.isContainsMappedValues())
            { // Reuse the earlier validation result only when there are no
              // mapped values
                result.addAllFrom(value.getValidationResult());
            } else
            {
                result.addAllFrom(ValidationManager.getInstance().validate(value, container));
            }
        }

        // Validate start recording event (if defined)
        value = PropertyHelper.getStartRecordingEvent(container, indices);
        if (value != null)
        {
            if (value.isValidated() && !value.isContainsMappedValues())
            { // Reuse the earlier validation result only when there are no
              // mapped values
                result.addAllFrom(value.getValidationResult());
            } else
            {
                result.addAllFrom(ValidationManager.getInstance().validate(value, container));
            }
        }

        // Validate stop recording event (if defined)
        value = PropertyHelper.getStopRecordingEvent(container, indices);
        if (value != null)
        {
            if (value.isValidated() && !value.isContainsMappedValues())
            { // Reuse the earlier validation result only when there are no
              // mapped values
                result.addAllFrom(value.getValidationResult());
            } else
            {
                result.addAllFrom(ValidationManager.getInstance().validate(value, container));
            }
        }
    }

}
