/*
 * Collects into one result the validation of a scenario's own simulation settings and, depending
 * on the model-wide mode, of its probabilistic or sensitivity settings; that result is also stored
 * on the scenario. Each settings object is validated only when it is not yet validated; otherwise
 * its stored result is reused.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.ValidationResult;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.facilialib.domain.validation.AbstractValidator;
import se.belbezo.facilialib.domain.validation.ValidationManager;

public class ScenarioValidator extends AbstractValidator
{

    @Override
    public ValidationResult validate()
    {
        ValidationResult wrapper = new ValidationResult();
        Scenario scenario = (Scenario) getTarget();
        DataModel dataModel = DataModel.getDataModel(scenario);
        SimulationSettings simSettings = scenario.getSimulationSettings();
        // The return value of validate is dropped, and the result is read back from the settings,
        // where the validator stores it.
        if (!simSettings.isValidated())
        {
            ValidationManager.getInstance().validate(simSettings, dataModel);
        }
        wrapper.addAllFrom(simSettings.getValidationResult());
        // The mode comes from the data model's settings, not the scenario's. A deterministic run
        // adds nothing beyond the simulation settings.
        if (dataModel.getSimulationSettings().isProbabilistic())
        {
            ProbabilisticSettings probSettings = scenario.getProbabilisticSettings();
            if (!probSettings.isValidated())
            {
                ValidationManager.getInstance().validate(probSettings, dataModel);
            }
            wrapper.addAllFrom(probSettings.getValidationResult());

        } else if (dataModel.getSimulationSettings().isSensitivityAnalysis())
        {
            SensitivityAnalysisSettings analSettings = scenario.getSensitivityAnalysisSettings();
            if (!analSettings.isValidated())
            {
                ValidationManager.getInstance().validate(analSettings, dataModel);
            }
            wrapper.addAllFrom(analSettings.getValidationResult());
        }
        scenario.setValidationResult(wrapper);
        return wrapper;
    }
}
