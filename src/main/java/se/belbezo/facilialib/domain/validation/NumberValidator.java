/*
 * Turns the target into trimmed text and checks it in steps. A null or empty target ends the check
 * at once, with an error only when a value is required. Otherwise the text is parsed as a double
 * and compared with the lower bound first, then the upper.
 */
package se.belbezo.facilialib.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

/**
 * Checks that the target text is a number within optional bounds; an empty text passes unless a
 * value is required.
 */
public class NumberValidator extends AbstractValidator {

	private final Double min;
	private final Double max;
	private final boolean required;

	public NumberValidator(Double min, Double max, boolean required) {
		this.min = min;
		this.max = max;
		this.required = required;
	}

	@Override
	public ValidationResult validate() {
		ValidationResult result = new ValidationResult();
		Object target = getTarget();
		String text = target == null ? "" : target.toString().trim();
		if (text.length() == 0) {
			if (required) {
				result.add(new SourceValidationMessage(target, Severity.ERROR, "A value is required"));
			}
			return result;
		}
		try {
			double v = Double.parseDouble(text);
			// Both bounds are inclusive and at most one bound message is added; with min 1 and max
			// 5, "0" gives only the at-least error and "5" passes.
			if (min != null && v < min) {
				result.add(new SourceValidationMessage(target, Severity.ERROR, "The value must be at least " + min));
			} else if (max != null && v > max) {
				result.add(new SourceValidationMessage(target, Severity.ERROR, "The value must be at most " + max));
			}
		} catch (NumberFormatException e) {
			result.add(new SourceValidationMessage(target, Severity.ERROR, "'" + text + "' is not a number"));
		}
		return result;
	}
}
