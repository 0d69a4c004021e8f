/*
 * Validates each entry of a lookup table, either as literal time/value pairs or as a link to
 * stored simulation results. validate resets the per-run state, reads the analysis type flags from
 * the simulation settings and then hands over to the parent validation. For each entry,
 * validateEntry sets the expected iteration count, from each enabled scenario when scenarios run
 * or from the model-wide settings otherwise. It then checks the entry's values, or its link
 * against the result model. For a link, the iteration count of the linked results is compared with
 * the expected one, giving warnings on a mismatch and errors when links disagree or a
 * deterministic run links probabilistic results.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.ValidationResult;

import java.util.Map;

import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.ScenarioModel;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.facilialib.util.CollectionUtil;

public class LookupTableValidator extends AbstractEntryDataObjectValidator {

	/**
	 * Holds the iteration count of the first probabilistic linked result that has more than one
	 * iteration, and is -1 until one is seen. It is reset only in validate, so during one validate
	 * call all linked entries are compared against the same first count.
	 */
	private int linkIterations;
	
	/**
	 * Expected iteration count for the current scenario or settings: the number of simulations for
	 * probabilistic or sensitivity runs and 1 for deterministic runs. It keeps its previous value
	 * if none of the flags is set.
	 */
	private Integer selectedIterations;

	/**
	 * These flags are copied from the simulation settings in validate, and validateEntry unboxes
	 * them, so validate must set them before any entry is checked.
	 */
	private  Boolean runningScenarios;
	private Boolean isProbabilistic;
	private Boolean isSensitivity;
	private Boolean isDeterministic;

	@Override
	public ValidationResult validate() {
		LookupTable table = (LookupTable) getTarget();
		// The reset comes before the settings are read, so nothing carries over from an earlier
		// table validated by this instance.
		linkIterations = -1;
		selectedIterations = null;
		isProbabilistic = null;
		isSensitivity = null;
		isDeterministic = null;
		runningScenarios = null;
		
		// The table's grandparent is taken to be its DataModel.
		DataModel dataModel = table.getParent().getParent();
		SimulationSettings settings = dataModel.getSimulationSettings();
		runningScenarios = settings.isScenarios();
		isProbabilistic = settings.isProbabilistic();
		isSensitivity = settings.isSensitivityAnalysis();
		isDeterministic = settings.isDeterministic();
		
		// The settings are captured before the parent validation runs, because the entry checks
		// read them.
		return super.validate();
	}
	
	
	@Override
	public void validateEntry(ValidationResult result, Object... indices) {
		LookupTable table = (LookupTable) getTarget();
		// With scenarios, the entry is checked once for each enabled scenario with that scenario's
		// iteration count, so the same value error can be added once per scenario.
		if (runningScenarios) {
			ScenarioModel model = DataModel.getDataModel(table).getScenarioModel();
			for (Scenario scenario: model.getEnabled()) {
				// Probabilistic takes precedence over sensitivity, which takes precedence over
				// deterministic. Example: with both probabilistic and sensitivity set and a
				// scenario of 500 simulations, selectedIterations becomes 500 from the
				// probabilistic settings.
				if (isProbabilistic) {
					selectedIterations = scenario.getProbabilisticSettings().getNumberOfSimulations();
				} else if (isSensitivity) {
					selectedIterations = scenario.getSensitivityAnalysisSettings().getNumberOfSimulations();
				} else if (isDeterministic) {
					selectedIterations = 1;
				}	

				if (isLinked(table, indices)) {
					validateLink(result, indices);
				} else {
					validateValues(result, indices);
				}
			}
		} else {
			
		// Without scenarios, the model-wide settings give the expected count, with the same order
		// of precedence.
		if (isProbabilistic) {
			selectedIterations= DataModel.getDataModel(table).getProbabilisticSettings().getNumberOfSimulations();
		} else if (isSensitivity) {
			selectedIterations = DataModel.getDataModel(table).getSensitivityAnalysisSettings().getNumberOfSimulations();
		} else if (isDeterministic) {
			selectedIterations = 1;
		}	
		
			if (isLinked(table, indices)) {
				validateLink(result, indices);
			} else {
				validateValues(result, indices);
			}
		}
	}
	
	

		

	/**
	 * Adds one error if the table has no values. Otherwise it adds one error for each time key
	 * whose value is null, naming the table and that time.
	 */
	private void validateValues(ValidationResult result, Object[] indices) {
		Map<Double, Double> values= PropertyHelper.getValues((LookupTable)getTarget(), indices);
		if (CollectionUtil.isEmpty(values)) {
			addError(result, 
					String.format(EcolegoMessages.getString("LookupTableValidator.EmptyErrorMessage"), getTarget()));
		} else {
			for (Double t : values.keySet()) {
				if (values.get(t) == null) {
					addError(result, 
							String.format(EcolegoMessages.getString(
									"LookupTableValidator.ValueMissingErrorMessage"), getTarget(), t));
				}
			}
		}
	}

	@Override
	public void validateLink(ValidationResult result, Object[] indices) {
		super.validateLink(result, indices);
		LookupTable table = (LookupTable) getTarget();
		ResultModel resultModel = EcolegoProject.getProject(table)
				.getSimulationModel().getResultModel();				
		OutputReference ref = PropertyHelper.getLink(table, indices).getOutputReference();
		OutputReference resolvedRef =  resultModel.resolve(ref, indices);
		if (resolvedRef == null) {
			return;
		}
		
		// Only probabilistic results with more than one iteration set linkIterations or are
		// compared with it. The count is looked up by the unresolved reference's context id, while
		// the probabilistic test uses the resolved reference.
		if (resultModel.isProbabilistic(resolvedRef)) {
			int iterations = resultModel.getNumberOfSimulations(ref.getContextId());
			if (iterations > 1) {					
				if (linkIterations == -1) {
					linkIterations = iterations;
				} else if (linkIterations != iterations) {
					addError(result, "This lookup table is linked to at least two probabilistic archives that do not have the same number of iterations.");
				}
			}
		}
		String contextMethod = resultModel.getMethod(resolvedRef.getContextId());
		// A link counts as probabilistic when its context has no method or uses random sampling,
		// and the resolved result is probabilistic.
		boolean linkProb = (contextMethod == null || contextMethod.equals(AnalysisMethodInfo.RANDOM.getKey())) && resultModel.isProbabilistic(resolvedRef);
		if (isProbabilistic ) {
			if (linkIterations > selectedIterations) {
				addWarning(result, EcolegoMessages.getString(
						"LookupTableValidator.LinkedResultHasMoreIterationsForPAWarningMessage"));
			} else if (linkIterations < selectedIterations) {
				addWarning(result, EcolegoMessages.getString(
						"LookupTableValidator.LinkedResultHasLessIterationsForPAWarningMessage"));
			}
		} else if (isSensitivity) {	
			if (linkIterations > selectedIterations) {
				addWarning(result, EcolegoMessages.getString(
						"LookupTableValidator.LinkedResultHasMoreIterationsForSAWarningMessage"));
			} else if (linkIterations < selectedIterations) {
				addWarning(result, EcolegoMessages.getString(
						"LookupTableValidator.LinkedResultHasLessIterationsForSAWarningMessage"));
			}
		} else if (isDeterministic){
			// A deterministic run rejects a probabilistic link with an error. It then compares the
			// link against 1 iteration and warns about fewer iterations only when a link count is
			// known. Example: linkIterations 100 > 1 gives the warning for more iterations.
			if (linkProb) {
				addError(result, EcolegoMessages.getString("LookupTableValidator.LinkedResultProbabilisticForDeterministicErrorMessage"));
			} 
			if (linkIterations > selectedIterations) {
				addWarning(result, EcolegoMessages.getString(
						"LookupTableValidator.LinkedResultHasMoreIterationsForPAWarningMessage"));
			} else if (linkIterations != -1 && linkIterations < selectedIterations) {
				addWarning(result, EcolegoMessages.getString(
						"LookupTableValidator.LinkedResultHasLessIterationsForPAWarningMessage"));
			}
		}		
	}

}
