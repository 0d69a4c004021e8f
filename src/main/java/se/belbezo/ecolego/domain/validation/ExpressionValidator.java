/*
 * Validates one entry of an Expression's equation, picked by the given indices, and adds the
 * messages to the caller's result. A missing equation is an error. An equation that is already
 * validated and holds no mapped values has its stored result reused. Any other equation is
 * revalidated through the shared ValidationManager with the expression as context. If it is then
 * valid, it is also checked for the expression's evaluation mode, and a failed check replaces the
 * equation's stored result with one error.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.block.EEvaluationMode;
import se.belbezo.ecolego.domain.parser.ParserUtil;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;
import se.belbezo.facilialib.domain.validation.ValidationManager;

public class ExpressionValidator extends AbstractEntryDataObjectValidator {

	@Override
	public void validateEntry(ValidationResult result, Object... indices) {
		Expression container = (Expression) getTarget();
		Equation equation = PropertyHelper.getEquation(container, indices);
		if (equation == null) {
			result.add(new SourceValidationMessage(getTarget(), Severity.ERROR, EcolegoMessages
					.getString("ExpressionValidator.EquationMissingErrorMessage")));
		} else if (equation.isValidated() && !equation.isContainsMappedValues()) {
			result.addAllFrom(equation.getValidationResult());
		} else {
			result.addAllFrom(ValidationManager.getInstance().validate(equation, (container)));
			if (equation.isValid()) {
				EEvaluationMode mode = container.getEvaluationMode();
				// AUTO and SIMULATION share the simulation check and BEFORE uses the
				// pre-processing check; any other mode adds no mode error.
				switch (mode) {
				case AUTO:
				case SIMULATION:
					if (!ParserUtil.canSimulate(equation)) {
						ValidationResult eqResult = new ValidationResult();
						eqResult.add(new SourceValidationMessage(getTarget(), Severity.ERROR,
								EcolegoMessages.getString("ExpressionValidator.CannoteEvaluateAutoErrorMessage")));
						// The stored result is replaced rather than appended to, so this single
						// error is what gets added below.
						equation.setValidationResult(eqResult);
					}
					break;
				case BEFORE:
					if (!ParserUtil.canPreProcess(equation)) {
						ValidationResult eqResult = new ValidationResult();
						eqResult.add(new SourceValidationMessage(getTarget(), Severity.ERROR,
								EcolegoMessages.getString("ExpressionValidator.CannotEvaluateBeforeErrorMessage")));
						equation.setValidationResult(eqResult);
					}
				}
				// Runs only for a valid equation and adds whatever result the equation holds now,
				// which is the mode error if a check failed.
				result.addAllFrom(equation.getValidationResult());
			}
		}
	}
}
