/*
 * Validates one entry of a GeneralVariable's equation with the same three cases as
 * ExpressionValidator: an error if the equation is missing, the stored result reused when it is
 * validated and has no mapped values, and otherwise a new validation through ValidationManager
 * with the variable as context.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;
import se.belbezo.facilialib.domain.validation.ValidationManager;

public class GeneralVariableValidator extends ExpressionValidator {

	@Override
	public void validateEntry(ValidationResult result, Object... indices) {
		GeneralVariable container = (GeneralVariable) getTarget();
		Equation equation = PropertyHelper.getEquation(container, indices);
		if (equation == null) {
			result.add(new SourceValidationMessage(getTarget(), Severity.ERROR, EcolegoMessages
					.getString("ExpressionValidator.EquationMissingErrorMessage")));
		} else if (equation.isValidated() && !equation.isContainsMappedValues()) {
			result.addAllFrom(equation.getValidationResult());
		} else {
			// Unlike the parent, no evaluation-mode check follows, so a valid equation is accepted
			// whether or not it can be simulated or pre-processed.
			result.addAllFrom(ValidationManager.getInstance().validate(equation, (container)));			
		}
	}
}
