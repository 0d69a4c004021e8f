/*
 * Builds the validation result for a whole data model by merging the results of its parts. The
 * parts are the index list model, the material model, the block model and the simulation settings,
 * plus at most one analysis-specific part chosen by the simulation mode. Each part is validated
 * through the shared ValidationManager only when it is not already marked validated. Its stored
 * result is read back afterwards, so the part's own validator must leave its result on the part.
 * The merged result is stored on the data model and returned.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.ValidationResult;

import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoIndexListModel;
import se.belbezo.ecolego.domain.model.MaterialModel;
import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.domain.model.ScenarioModel;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.facilialib.domain.validation.AbstractValidator;
import se.belbezo.facilialib.domain.validation.ValidationManager;

public class DataModelValidator extends AbstractValidator {

	public DataModelValidator() {
		super();
	}

	@Override
	public ValidationResult validate() {
		ValidationResult result = new ValidationResult();

		DataModel dataModel = (DataModel)getTarget();

		EcolegoIndexListModel indexModel = dataModel.getIndexListModel();
		// The validated flag works as a cache: a part that is already validated contributes its
		// earlier stored result without being checked again.
		if (!indexModel.isValidated())
			ValidationManager.getInstance().validate(indexModel, dataModel);

		result.addAllFrom(indexModel.getValidationResult());

		MaterialModel materialModel = dataModel.getMaterialModel();
		if (!materialModel.isValidated())
			ValidationManager.getInstance().validate(materialModel, dataModel);

		result.addAllFrom(materialModel.getValidationResult());

		BlockModel blockModel = dataModel.getBlockModel();
		if (!blockModel.isValidated())
			ValidationManager.getInstance().validate(dataModel.getBlockModel(), dataModel);

		result.addAllFrom(blockModel.getValidationResult());

		SimulationSettings simSettings = dataModel.getSimulationSettings();
		if (!simSettings.isValidated())
			ValidationManager.getInstance().validate(simSettings, dataModel);

		result.addAllFrom(simSettings.getValidationResult());

		// The modes are tested in order, so if more than one flag is set only the scenario model
		// is included; when none is set, no analysis-specific result is added.
		if (simSettings.isScenarios()) {
			ScenarioModel scenarioModel = dataModel.getScenarioModel();
			if (!scenarioModel.isValidated())
				ValidationManager.getInstance().validate(scenarioModel, dataModel);

			result.addAllFrom(scenarioModel.getValidationResult());
		}
		else if (simSettings.isProbabilistic()) {
			ProbabilisticSettings probSettings = dataModel.getProbabilisticSettings();
			if (!probSettings.isValidated())
				ValidationManager.getInstance().validate(probSettings, dataModel);

			result.addAllFrom(probSettings.getValidationResult());
		}
		else if (simSettings.isSensitivityAnalysis()) {
			SensitivityAnalysisSettings analSettings = dataModel.getSensitivityAnalysisSettings();
			if (!analSettings.isValidated())
				ValidationManager.getInstance().validate(analSettings, dataModel);

			result.addAllFrom(analSettings.getValidationResult());
		}

		dataModel.setValidationResult(result);
		return result;
	}

}
