/*
 * Checks sensitivity analysis settings, then stores the result on them before returning it. One
 * check gives an error when no parameters are selected. The other gives an error for each method
 * parameter that is unset or fails its boundary conditions. Both checks add to one
 * ValidationResult, so every problem is reported together.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.AnalysisMethodParameterInfo;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.validation.AbstractValidator;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;
import se.belbezo.math.common.BoundaryConditions;
import se.belbezo.math.common.IMetadataConstants;

public class SensitivityAnalysisSettingsValidator extends AbstractValidator
{
	@Override
	public ValidationResult validate ()
	{
		SensitivityAnalysisSettings settings = (SensitivityAnalysisSettings) getTarget ();
		ValidationResult wrapper = new ValidationResult ();

		countParameters (wrapper, settings);

		validateMethodSettings (wrapper, settings);

		settings.setValidationResult (wrapper);

		return wrapper;
	}

	private void countParameters (ValidationResult wrapper, SensitivityAnalysisSettings settings)
	{
		int noPAs = settings.getSelectedParameters ().size ();
		// Only the size is checked, so any non-empty selection passes here.
		if (noPAs == 0)
			wrapper.add (new SourceValidationMessage (getTarget (), Severity.ERROR, EcolegoMessages.getString ("SensitivityAnalysisSettingsValidator.NoParametersSelectedErrorMessage")));
	}
	
	private void validateMethodSettings (ValidationResult result, SensitivityAnalysisSettings settings)
	{
		AnalysisMethodInfo methodInfo = settings.getMethod ();
		// With no method chosen there are no method parameters to check, so only the selection
		// error can appear.
		if (methodInfo == null)
			return;
		
		for (AnalysisMethodParameterInfo<?> parameterInfo : methodInfo.getParameters ())
		{
			Object setting = settings.getSetting (parameterInfo);
			if (setting == null)
			{
				result.add (new SourceValidationMessage (getTarget (), Severity.ERROR, String.format (EcolegoMessages.getString ("SensitivityAnalysisSettingsValidator.ParameterMissingErrorMessage"), parameterInfo.getName ())));
				// An unset value has nothing to test against the conditions, so the loop moves on
				// to the next parameter.
				continue;
			}
			BoundaryConditions conditions = parameterInfo.getConditions ();
			if (conditions != null)
			{
				// An auto value skips the bounds test only where the parameter allows auto;
				// elsewhere it is tested like any other value.
				if (parameterInfo.isAutoAllowed () && (IMetadataConstants.I_AUTO.equals (setting) || IMetadataConstants.D_AUTO.equals (setting)))
					continue;
				try
				{
					// A failed test lands in the catch, and so does a setting that is not a
					// Number, since the cast throws ClassCastException. Either way it becomes an
					// error naming the parameter and carrying the exception message.
					conditions.test ((Number) setting);
				}
				catch (Exception e)
				{
					result.add (new SourceValidationMessage (getTarget (), Severity.ERROR, String.format (EcolegoMessages.getString ("SensitivityAnalysisSettingsValidator.IllegalParameterErrorMessage"), parameterInfo.getName (), e.getMessage ())));
				}
			}
		}
		
	}

}
