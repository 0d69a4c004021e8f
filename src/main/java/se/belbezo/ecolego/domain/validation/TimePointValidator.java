/*
 * Checks one time point entry, addressed by indices, by first looking up its value on the target
 * TimePoint. A missing value yields an error that points back to the target and indices. Otherwise
 * the value must fall in the inclusive range set by the container's time point mode, and a failure
 * is recorded as a plain error string.
 */
package se.belbezo.ecolego.domain.validation;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.TimePoint;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.time.ETimePointMode;
import se.belbezo.facilialib.domain.time.TimePointValue;
import com.jgoodies.validation.Severity;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;
import se.belbezo.facilialib.domain.validation.ValidationMessage;
import com.jgoodies.validation.ValidationResult;
import se.belbezo.facilialib.gui.component.Labels;

public class TimePointValidator extends AbstractEntryDataObjectValidator {

    @Override
    public void validateEntry(final ValidationResult result, final Object... indices) {
        final TimePoint container = (TimePoint) getTarget();
        final TimePointValue value = PropertyHelper.getValue(container, indices);
        if (value == null) {
            // A missing value gets a referenced error and no range check, since there is nothing
            // to compare.
            result.add(createErrorMessage(indices, Labels.VALUE));
        } else {
            //TODO: Must be able to work with null
            final ETimePointMode mode = container.getTimePointMode();
            // A mode with no case below adds no message. For example, DAY_OF_WEEK with value 8
            // exceeds 7 and gives an error.
            switch (mode) {
            case DAY_OF_MONTH:
                checkBounds(result, value.getValue(), 1, 31);
                break;

            case DAY_OF_YEAR:
                // The upper bound of 366 admits the extra day of a leap year.
                checkBounds(result, value.getValue(), 1, 366);
                break;

            case DAY_OF_WEEK:
                checkBounds(result, value.getValue(), 1, 7);
                break;

            case MONTH:
                checkBounds(result, value.getValue(), 1, 12);
                break;

            case HOUR:
                checkBounds(result, value.getValue(), 0, 23);
                break;

            // Hours, minutes and seconds start at 0, while the other modes start at 1.
            case MINUTE:
            case SECOND:
                checkBounds(result, value.getValue(), 0, 59);
                break;

            }
        }
    }

    private void checkBounds(final ValidationResult result, final Long value, final int lower, final int upper) {
        // Both bounds are inclusive: for HOUR, 0 and 23 pass while 24 fails. This message carries
        // no source reference, unlike the missing-value message.
        if (value < lower || value > upper) {
            result.addError(String.format("Expected a value between %s and %s", lower, upper));
        }
    }

    private ValidationMessage createErrorMessage(final Object[] indices, final String value) {
        final EntryDataObject<?> target = (EntryDataObject<?>) getTarget();
        String message = null;
        // The localized template is filled with the field label, such as Labels.VALUE.
        message = String.format(EcolegoMessages.getString("ParameterValidator.ValueMissing"), value);
        return new SourceValidationMessage(new InventoryReference((IEntryDataObject) target, indices), Severity.ERROR, message);
    }

    @Override
    public boolean canOptimizeIndexIteration(final EntryDataObject<?> container) {
        return true;
    }
}
