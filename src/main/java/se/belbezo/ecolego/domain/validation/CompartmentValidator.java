/*
 * Validates each element of a compartment. The initial condition must exist and pass validation
 * and preprocessing, and a differential equation, when present, is validated too. A cached
 * validation result on an equation is reused unless the equation contains mapped values, in which
 * case it is validated again.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.parser.ParserUtil;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;
import se.belbezo.facilialib.domain.validation.ValidationManager;

public class CompartmentValidator extends AbstractEntryDataObjectValidator
{
    @Override
    public void validateEntry (ValidationResult result, Object ... indices)
    {
        Compartment container = (Compartment) getTarget();
        Equation value = PropertyHelper.getInitialCondition(container, indices);
        // A missing initial condition is an error, but validation still continues with the
        // differential equation.
        if (value == null)
        {
            result.add(new SourceValidationMessage(getTarget(), Severity.ERROR,
                    EcolegoMessages.getString("CompartmentValidator.InitialConditionMissingErrorMessage")));
        }
        else if (value.isValidated() && !value.isContainsMappedValues())
        {
            result.addAllFrom(value.getValidationResult());
        }
        else
        {
            // Fresh validation runs with the compartment as context; the preprocessing check
            // follows only when that validation leaves the equation valid.
            result.addAllFrom(ValidationManager.getInstance().validate(value, container));

            if (value.isValid())
            {
                if (!ParserUtil.canPreProcess(value))
                {
                    // The preprocessing error is set as the equation's own validation result and
                    // also copied into the compartment's result.
                    ValidationResult icResult = new ValidationResult();
                    icResult.add(new SourceValidationMessage(value, Severity.ERROR,
                            EcolegoMessages.getString("CompartmentValidator.InitialConditionEvaluationErrorMessage")));
                    value.setValidationResult(icResult);
                    result.addAllFrom(icResult);
                }
            }
        }

        value = PropertyHelper.getDifferentialEquation(container, indices);
        // A missing differential equation is not an error.
        if (value != null)
        {
            if (value.isValidated() && !value.isContainsMappedValues())
            {
                result.addAllFrom(value.getValidationResult());
            }
            else
            {
                result.addAllFrom(ValidationManager.getInstance().validate(value, container));
            }
        }
    }
}
