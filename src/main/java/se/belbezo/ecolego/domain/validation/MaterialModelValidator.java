/*
 * Adds an error when a material model has materials but none of them is enabled, then runs the
 * parent's per-object validation.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;

public class MaterialModelValidator extends DataObjectModelValidator {

	@Override
	protected void validateObjects(ValidationResult result) {
		DataObjectModel<?> model = (DataObjectModel<?>) getTarget();
		// Example: three materials that are all disabled give the error, while an empty model does
		// not, because the size is tested first.
		if (model.size() > 0 && model.getEnabled().size() == 0) {
			result.add(new SourceValidationMessage(model, Severity.ERROR, EcolegoMessages.getString("MaterialModelValidator.NoMaterialsEnabledErrorMessage")));
		}
		super.validateObjects(result);
	}
}
