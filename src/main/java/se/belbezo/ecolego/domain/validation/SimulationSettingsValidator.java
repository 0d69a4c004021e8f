/*
 * Checks simulation settings and records the result on them, first the general time range and
 * output options, then the internal solver's settings. Missing or invalid values are errors.
 * Output options that do not suit a probabilistic, sensitivity analysis or batch mode run are
 * warnings, as is an exceeded data point limit. Both parts add into one ValidationResult, so all
 * problems found are reported together.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import java.util.Date;

import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.model.SolverSettingInfo;
import se.belbezo.ecolego.domain.model.SolverSettingPage;
import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.ecolego.simulation.server.EServerType;
import se.belbezo.facilialib.domain.validation.AbstractValidator;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.math.common.BoundaryConditions;
import se.belbezo.math.common.IMetadataConstants;

public class SimulationSettingsValidator extends AbstractValidator
{
	@Override
	public ValidationResult validate ()
	{
		SimulationSettings settings = (SimulationSettings) getTarget ();
		ValidationResult result = new ValidationResult ();

		// General checks run before solver checks, so their messages come first in the result.
		validateGeneralSettings (result, settings);

		validateSolverSettings (result, settings);

		settings.setValidationResult (result);

		return result;
	}

	private void validateSolverSettings (ValidationResult result, SimulationSettings settings)
	{
		// Only the internal solver's page is validated, and its setting infos drive the loop
		// below.
		SolverSettingPage solverInfo = settings.getSolver (EServerType.INTERNAL);
		for (SolverSettingInfo<?> settingInfo : solverInfo.getSettingInfos ())
		{
			Object setting = settings.getSetting (settingInfo);
			if (setting == null)
			{
				result.add (new SourceValidationMessage (getTarget (), Severity.ERROR, String.format (EcolegoMessages.getString ("SimulationSettingsValidator.SolverParameterNotSetErrorMessage"), settingInfo.getName ())));
			}
			else
			{
				BoundaryConditions conditions = settingInfo.getConditions ();
				if (conditions != null)
				{
					// Auto values skip the bounds test, but only for settings that allow auto.
					if (settingInfo.isAutoAllowed () && (IMetadataConstants.I_AUTO.equals (setting) || IMetadataConstants.D_AUTO.equals (setting)))
					{
						// Is auto, dont validate
					}
					else
					{
						try
						{
							// A bounds failure and a value that is not a Number, which throws
							// ClassCastException, both end in the catch as an error with the
							// exception message.
							conditions.test ((Number) setting);
						}
						catch (Exception e)
						{
							result.add (new SourceValidationMessage (getTarget (), Severity.ERROR, String.format (EcolegoMessages.getString ("SimulationSettingsValidator.IllegalSolverParameterErrorMessage"), settingInfo.getName (), e.getMessage ())));
						}
					}
				}
			}
			
			
			// When the solver offers a data point limit, the timepoint count is compared to it.
			// For example, 1500 timepoints with a limit of 1000 gives a warning citing 1500 and
			// 1000, while an unset limit gives none.
			if (solverInfo.isAvailable (SolverSettingInfo.LIMIT_DATAPOINTS))
			{
				int size = SimulationUtil.getNumberOfTimepoints (settings);
				Integer limit = settings.getSetting (SolverSettingInfo.LIMIT_DATAPOINTS);
				if (limit != null && size > limit)
				{
					result.add (new SourceValidationMessage (getTarget (), Severity.WARNING, String.format (EcolegoMessages.getString ("SimulationSettingsValidator.TimePointsExceedLimitErrorMessage"), size, limit)));
				}
			}

		}
	}

	/**
	 * Simulation settings:
	 * <ul>
	 * <li>start and end date are set, end after start, if dates are used</li>
	 * <li>start and end time are set, end after start, otherwise</li>
	 * <li>output times or series are set and not too many</li>
	 * <li>output options fit probabilistic, sensitivity analysis and batch mode runs</li>
	 * </ul>
	 * 
	 * @param settings
	 */
	private void validateGeneralSettings (ValidationResult result, SimulationSettings settings)
	{
		// A null use-date flag counts as false, so the start and end times are checked instead of
		// dates.
		Boolean useDates = settings.getBoolean (SimulationSettings.SETTING_USE_DATE.getKey ());
		if (useDates != null && useDates)
		{
			Date startDate = settings.getSetting (SimulationSettings.SETTING_START_DATE);
			if (startDate == null)
				result.add (new SourceValidationMessage (getTarget (), Severity.ERROR, EcolegoMessages.getString ("SimulationSettingsValidator.StartDateMissingErrorMessage")));
			Date endDate = settings.getSetting (SimulationSettings.SETTING_END_DATE);
			if (endDate == null)
				result.add (new SourceValidationMessage (getTarget (), Severity.ERROR, EcolegoMessages.getString ("SimulationSettingsValidator.EndDateMissingErrorMessage")));
			if (startDate != null && endDate != null)
			{
				// Equal start and end dates are rejected too, because the end must lie strictly
				// after the start.
				if (endDate.getTime () <= startDate.getTime ())
					result.add (new SourceValidationMessage (getTarget (), Severity.ERROR, EcolegoMessages.getString ("SimulationSettingsValidator.EndDateBeforeStartDateErrorMessage")));
			}
		}
		else
		{
			Double startTime = settings.getStartTime ();
			if (startTime == null)
				result.add (new SourceValidationMessage (getTarget (), Severity.ERROR, EcolegoMessages.getString ("SimulationSettingsValidator.StartTimeMissingErrorMessage")));
			Double endTime = settings.getEndTime ();
			if (endTime == null)
				result.add (new SourceValidationMessage (getTarget (), Severity.ERROR, EcolegoMessages.getString ("SimulationSettingsValidator.EndTimeMissingErrorMessage")));
			if (startTime != null && endTime != null)
			{
				// As with dates, the end must be strictly later, so a start of 0 with an end of 0
				// is an error.
				if (endTime <= startTime)
					result.add (new SourceValidationMessage (getTarget (), Severity.ERROR, EcolegoMessages.getString ("SimulationSettingsValidator.EndTimeBeforeStartTimeErrorMessage")));
			}
		}

		TimeSeriesList list = settings.getTimeSeriesList ();
		// Missing output times are an error only when the output option is not add-none. The
		// message includes the current output options value.
		if (CollectionUtil.isEmpty (list) && !settings.isOutputOptionAddNone ())
		{
			result.add (new SourceValidationMessage (getTarget (), Severity.ERROR, String.format (EcolegoMessages.getString ("SimulationSettingsValidator.OutputTimesMissingErrorMessage"), settings.getSetting (SimulationSettings.SETTING_OUTPUT_OPTIONS))));
		}

		if (!settings.isOutputOptionAddNone ())
		{
			// The size the list reports for the start and end times is compared to
			// MAX_NUMBER_TIMEPOINTS.
			int size = list.getSize (settings.getStartTime (), settings.getEndTime ());
			if (size > MAX_NUMBER_TIMEPOINTS)
			{
				// settings is the same object as getTarget(), which the other messages use as
				// their source.
				result.add (new SourceValidationMessage (settings, Severity.ERROR,
						String.format (EcolegoMessages.getString ("SimulationSettingsValidator.NumberTimePointsErrorMessage"), size, MAX_NUMBER_TIMEPOINTS)));
			}
		}

		// Unless output is add-only, at most one warning is added, chosen in this order:
		// probabilistic, then sensitivity analysis, then batch mode. Each warning names the output
		// options setting and its third allowed value.
		if (!settings.isOutputOptionAddOnly ())
		{
			if (settings.isProbabilistic ())
			{
				result.add (new SourceValidationMessage (settings, Severity.WARNING, String.format (EcolegoMessages.getString ("SimulationSettingsValidator.ProbabilisticOutputTimesErrorMessage"), SimulationSettings.SETTING_OUTPUT_OPTIONS.getName (), SimulationSettings.SETTING_OUTPUT_OPTIONS.getAllowedValues()[2])));
			}
			else if (settings.isSensitivityAnalysis ())
			{
				result.add (new SourceValidationMessage (settings, Severity.WARNING, String.format (EcolegoMessages.getString ("SimulationSettingsValidator.SensitivityAnalysisOutputTimesErrorMessage"), SimulationSettings.SETTING_OUTPUT_OPTIONS.getName (), SimulationSettings.SETTING_OUTPUT_OPTIONS.getAllowedValues()[2])));
			}
			else if (settings.getSetting (SimulationSettings.SETTING_BATCH_MODE))
			{
				result.add (new SourceValidationMessage (settings, Severity.WARNING, String.format (EcolegoMessages.getString ("SimulationSettingsValidator.BatchModeOutputTimesErrorMessage"), SimulationSettings.SETTING_OUTPUT_OPTIONS.getName (), SimulationSettings.SETTING_OUTPUT_OPTIONS.getAllowedValues()[2])));
			}

		}
	}

	/**
	 * Upper bound on output timepoints: 1,000,000 passes, while 1,000,001 is an error.
	 */
	private static final int MAX_NUMBER_TIMEPOINTS = 1000000;
}
