package se.belbezo.facilialib.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.resources.Resources;

/**
 * Helpers for validation results.
 */
public final class ValidationUtil {

	private ValidationUtil() {
	}

	/**
	 * @return a result with a single error about the reference
	 */
	public static ValidationResult createError(InventoryReference ref, String text) {
		ValidationResult result = new ValidationResult();
		result.add(new SourceValidationMessage(ref, Severity.ERROR, text));
		return result;
	}

	/**
	 * @return the severity of unit mismatches: ERROR or WARNING as chosen in the preferences
	 *         "validation.units.errors" and "validation.units.warnings", else OK (not checked)
	 */
	public static Severity getUnitSeverity() {
		if (Resources.getBooleanPreference("validation.units.errors", false)) {
			return Severity.ERROR;
		}
		if (Resources.getBooleanPreference("validation.units.warnings", false)) {
			return Severity.WARNING;
		}
		return Severity.OK;
	}
}
