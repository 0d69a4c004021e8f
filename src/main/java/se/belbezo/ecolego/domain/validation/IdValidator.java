/*
 * Checks that the target id string is not used by another object in the data model that holds the
 * context object. The model is reached as the context's grandparent. When that grandparent is not
 * a DataModel, no lookup is done and the result stays empty.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.validation.AbstractValidator;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;

public class IdValidator extends AbstractValidator {

	@Override
	public ValidationResult validate() {
		ValidationResult result = new ValidationResult();
		String id = ((String)getTarget());
		IDataObject dataObject = (IDataObject) getContext();
		// The context must be an IDataObject with a non-null parent, or this line fails.
		Object dataModel = dataObject.getParent().getParent();	
		Object byId = null;
		if (dataModel instanceof DataModel){
			DataObjectFinder finder = ((DataModel)dataModel).getFinder();
			byId = finder.getById(id);
		}
		// Finding the context object itself is no clash, so an object keeping its own id passes.
		// Only a different object with the same id gives an error.
		if (byId != null && byId != dataObject) {
			result.add(new SourceValidationMessage(getTarget(), Severity.ERROR, String.format(EcolegoMessages.getString("IdValidator.IdNotUniqueErrorMessage"), id)));
		}
		return result;
	}
}
