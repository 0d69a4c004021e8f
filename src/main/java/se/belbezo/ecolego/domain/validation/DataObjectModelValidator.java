/*
 * Validates a model of data objects by walking its objects. Each object is validated through the
 * ValidationManager, with the model as context, unless it already holds a result. The results are
 * merged into one that is stored on the model and returned.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.ValidationResult;

import java.util.Iterator;

import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.domain.validation.AbstractValidator;
import se.belbezo.facilialib.domain.validation.ValidationManager;

public class DataObjectModelValidator extends AbstractValidator {

	public DataObjectModelValidator() {
		super();
	}

	@Override
	public ValidationResult validate() {
		ValidationResult result = new ValidationResult();
		validateObjects(result);

		DataObjectModel<?> model = (DataObjectModel<?>)getTarget();
		model.setValidationResult(result);

		return result;
	}

	protected void validateObjects(ValidationResult result) {
		DataObjectModel<?> model = (DataObjectModel<?>)getTarget();
		for (Iterator<?> iterator = model.iterator(); iterator.hasNext();) {
			IDataObject d = (IDataObject)iterator.next();

			ValidationResult r = null;
			if (!d.isValidated())
				r = ValidationManager.getInstance().validate(d, model);
			else
				r = d.getValidationResult();

			// Disabled objects are still validated above so their own result stays current, but
			// their messages are left out of the model's result.
			if (d.isImplicitlyEnabled())
				result.addAllFrom(r);
		}
	}

}
