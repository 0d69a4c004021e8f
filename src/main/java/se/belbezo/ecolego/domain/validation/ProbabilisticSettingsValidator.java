/*
 * Checks probabilistic settings for two things: that at least one parameter is selected, and that
 * no parameter in the correlation matrix is linked to a result. The outcome is stored on the
 * settings, so callers such as the scenario check can read it back without running the checks
 * again.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.model.ParameterCorrelationMatrix;
import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.validation.AbstractValidator;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;

/**
 * Validator for {@link ProbabilisticSettings}.
 * 
 */
public class ProbabilisticSettingsValidator extends AbstractValidator
{

    /**
     * Validates that the settings have at least one selected parameter for the
     * analysis and that no linked parameters are correlated.
     * 
     * @return The {@link ValidationResult} wrapper for the
     *         {@link AbstractValidator}
     */
    @Override
    public ValidationResult validate()
    {
        ProbabilisticSettings settings = (ProbabilisticSettings) getTarget();
        ValidationResult wrapper = new ValidationResult();

        countParameters(wrapper, settings);
        checkLinkedParameterCorrelations(wrapper, settings);

        settings.setValidationResult(wrapper);
        return wrapper;
    }

    private void countParameters(ValidationResult wrapper,
                                 ProbabilisticSettings settings)
    {
        int noPAs = settings.getSelectedParameters().size();

        // An empty selection is reported as a warning rather than an error.
        if (noPAs == 0)
        {
            wrapper.add(new SourceValidationMessage(getTarget(),
                                                    Severity.WARNING,
                                                    EcolegoMessages.getString("ProbabilisticSettingsValidator.ProbabilisticParametersMissingErrorMessage")));
        }
    }

    private void checkLinkedParameterCorrelations(ValidationResult wrapper,
                                                  ProbabilisticSettings settings)
    {
        ParameterCorrelationMatrix cm = settings.getCorrelationMatrix();
        // Each linked parameter in the matrix adds its own error, so two linked parameters give
        // the same message twice. The message source is the settings, not the parameter.
        for (int k = 0; k < cm.getSize(); k++)
        {
            InventoryReference par = cm.getParameter(k);
            // Boolean.TRUE.equals treats a null from isLinked as not linked.
            if (Boolean.TRUE.equals(PropertyHelper.isLinked((EcolegoParameter) par.getInventory(),
                                                            par.getIndices())))
            {
                wrapper.add(new SourceValidationMessage(getTarget(),
                                                        Severity.ERROR,
                                                        EcolegoMessages.getString("ProbabilisticSettingsValidator.CannotCorrelateLinkedParametersErrorMessage")));
            }
        }
    }
}
