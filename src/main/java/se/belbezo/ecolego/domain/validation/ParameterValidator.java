/*
 * Checks each entry of a parameter: the data the current simulation mode needs must be present,
 * and any entry linked to a simulation result must match that mode and its iteration count.
 * validate reads the mode, the selected parameters and the iteration count from the data model
 * into fields, runs the inherited validation, in which validateEntry is the per-entry hook, and
 * then clears most of those fields. validateEntry may overwrite the fields with a scenario's own
 * settings before it passes the entry to validateLink or validateValues, and both of these read
 * them.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationMessage;
import com.jgoodies.validation.ValidationResult;

import java.util.Collection;
import java.util.Collections;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.PDF;
import se.belbezo.ecolego.domain.ResultLink;
import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.ScenarioModel;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;
import se.belbezo.facilialib.domain.validation.ValidationManager;

/**
 * Validator for {@link EcolegoParameter}s.<br>
 * 
 * Checks that the values required by the selected kind of simulation
 * (deterministic, probabilistic or sensitivity analysis, possibly per
 * scenario) are present, and that linked results are compatible with it.
 */
public class ParameterValidator extends AbstractEntryDataObjectValidator
{

    /**
     * Mode of the current run. It is created in validate, repointed per scenario for sensitivity
     * analysis, and set to null once validation is done.
     */
    AnalysisRequirementSelector selector;

    /**
     * Position of the scenario index list among the parameter's index lists, or -1 when it has
     * none.
     */
    int scenarioPos;

    /**
     * The list at scenarioPos, or null when scenarioPos is -1.
     */
    EcolegoIndexList scenarioIndexList;

    /**
     * True when the simulation settings run scenarios; it selects the per-scenario paths in
     * validateEntry.
     */
    private boolean runningScenarios;

    /**
     * References to the entries chosen for the probabilistic or sensitivity run. It is empty for
     * deterministic runs and is replaced by a scenario's own selection when scenarios run.
     */
    private Collection<InventoryReference> selectedObjects;

    /**
     * A single reference to this parameter whose indices are reset before each membership test
     * against selectedObjects.
     */
    private InventoryReference referenceLookup;

    /**
     * Scenario named in missing-value messages; null gives the message without a scenario.
     */
    private String scenarioName;

    /**
     * Iteration count that linked results are compared against; it is 1 for deterministic runs.
     */
    private Integer selectedIterations;

    @Override
    public ValidationResult validate()
    {
        EcolegoParameter p = (EcolegoParameter) getTarget();
        // A parameter without a parent has no data model to read settings from, so it yields an
        // empty result.
        if (p.getParent() != null)
        {
            selector = new AnalysisRequirementSelector();
            scenarioPos = DomainUtil.getScenarioIndexListPosition(p);
            scenarioIndexList = scenarioPos == -1 ? null : p.getIndexList(scenarioPos);
            referenceLookup = new InventoryReference(p);
            // The parameter's grandparent is the data model that holds the simulation settings.
            DataModel dataModel = p.getParent().getParent();
            SimulationSettings simSettings = dataModel.getSimulationSettings();
            // Any mode that is neither deterministic nor probabilistic is treated as sensitivity
            // analysis.
            if (simSettings.isDeterministic())
            {
                selector.setDeterministic();
                selectedObjects = Collections.emptyList();
                selectedIterations = 1;
            } else if (simSettings.isProbabilistic())
            {
                selector.setProbabilistic();
                selectedObjects = dataModel.getProbabilisticSettings().getSelectedParameters();
                selectedIterations = dataModel.getProbabilisticSettings().getNumberOfSimulations();
            } else
            {
                selector.setSensitivityAnalysis(dataModel.getSensitivityAnalysisSettings());
                selectedObjects = dataModel.getSensitivityAnalysisSettings().getSelectedParameters();
                selectedIterations = dataModel.getSensitivityAnalysisSettings().getNumberOfSimulations();
            }
            runningScenarios = simSettings.isScenarios();
            // All fields above must be set first, because the per-entry methods read them instead
            // of taking them as arguments.
            ValidationResult validationresult = super.validate();
            selector = null;
            scenarioIndexList = null;
            selectedObjects = null;
            referenceLookup = null;
            return validationresult;
        }
        return new ValidationResult();
    }

    @Override
    public void validateEntry(ValidationResult result, Object... indices)
    {
        EcolegoParameter p = (EcolegoParameter) getTarget();
        // Reset for each entry so that a scenario name from the previous entry does not appear in
        // this entry's messages.
        scenarioName = null;
        if (runningScenarios)
        {
            if (p.isScenarioDependent())
            {
                IIndex scenarioIndex = null;
                // With a full set of indices, the scenario index sits at scenarioPos. Otherwise
                // the indices are scanned for the one whose list has the SCENARIOS type, and
                // scenarioIndex stays null if none does.
                if (indices.length == p.getDimension())
                {
                    scenarioIndex = (IIndex) indices[scenarioPos];
                } else
                {
                    for (Object index : indices)
                    {
                            EcolegoIndexList il = (EcolegoIndexList) ((IIndex) index).getParent();
                            if (il.getType() == EcolegoIndexList.PredefinedType.SCENARIOS)
                            {
                                scenarioIndex = (IIndex) index;
                                break;
                            }
                        }
                    }
                    if (scenarioIndex != null)
                    {
                        // Root lists and subsets name scenarios directly. Any other scenario list
                        // goes through its mapping, and the text of the mapped nuclides is used as
                        // the scenario name.
                        if (scenarioIndexList.isRootIndexList() || scenarioIndexList.isSubSet())
                        {
                            scenarioName = scenarioIndex.getName();
                        } else
                        {
                        scenarioName = scenarioIndexList.getMapping().getNuclides(scenarioIndex).toString();
                    }
                    // The scenario's own settings replace the model-wide selection and iteration
                    // count for this entry. A deterministic run keeps selectedObjects unchanged.
                    Scenario scenario = DataModel.getDataModel(p).getScenarioModel().getByName(scenarioName);
                    if (selector.isProbabilistic())
                    {
                        selectedObjects = scenario.getProbabilisticSettings().getSelectedParameters();
                        selectedIterations = scenario.getProbabilisticSettings().getNumberOfSimulations();
                    } else if (selector.isSensitivityAnalysis())
                    {
                        selectedObjects = scenario.getSensitivityAnalysisSettings().getSelectedParameters();
                        selectedIterations = scenario.getSensitivityAnalysisSettings().getNumberOfSimulations();
                        // The selector is pointed at this scenario's sensitivity settings so that
                        // later selector queries use them.
                        selector.setSensitivityAnalysis(scenario.getSensitivityAnalysisSettings());
                    } else if (selector.isDeterministic())
                    {
                        selectedIterations = 1;
                    }
                }
                // Linked entries are checked against their result link; all other entries must
                // hold the values the mode needs.
                if (isLinked(p, indices))
                {
                    validateLink(result, indices);
                } else
                {
                    validateValues(result, indices);
                }
            } else
            { // Scenario independent parameter, so simply validate on all
              // enabled scenarios.
                ScenarioModel model = DataModel.getDataModel(p).getScenarioModel();
                // The same entry is checked once per enabled scenario with that scenario's
                // settings, so one missing value can be reported once for each enabled scenario.
                for (Scenario scen : model.getEnabled())
                {
                    if (selector.isProbabilistic())
                    {
                        selectedObjects = scen.getProbabilisticSettings().getSelectedParameters();
                        selectedIterations = scen.getProbabilisticSettings().getNumberOfSimulations();
                    } else if (selector.isSensitivityAnalysis())
                    {
                        selectedObjects = scen.getSensitivityAnalysisSettings().getSelectedParameters();
                        // Only this branch sets the scenario name, so messages from probabilistic
                        // runs here carry no scenario name.
                        scenarioName = scen.getName();
                        selector.setSensitivityAnalysis(scen.getSensitivityAnalysisSettings());
                        selectedIterations = scen.getSensitivityAnalysisSettings().getNumberOfSimulations();
                    } else if (selector.isDeterministic())
                    {
                        selectedIterations = 1;
                    }
                    if (isLinked(p, indices))
                    {
                        validateLink(result, indices);
                    } else
                    {
                        validateValues(result, indices);
                    }
                }
            }
        } else
        {
            // Without scenarios, the model-wide settings captured in validate apply unchanged.
            if (isLinked(p, indices))
            {
                validateLink(result, indices);
            } else
            {
                validateValues(result, indices);
            }
        }
    }

    /**
     * Decides whether this entry takes part in the analysis before its values are checked.
     * Deterministic runs select nothing. Otherwise the entry's indices, with the scenario index
     * removed, are set on referenceLookup and looked up in selectedObjects.
     */
    private void validateValues(ValidationResult result,
                                Object[] indices)
    {
        EcolegoParameter p = (EcolegoParameter) getTarget();
        boolean pa;
        if (selector.isDeterministic())
        {
            pa = false;
        } else
        {
            referenceLookup.setIndices(DomainUtil.removeScenarioIndex(p, indices));
            pa = selectedObjects.contains(referenceLookup);
        }
        validateValues(result,
                       pa,
                       indices);
    }

    /**
     * A selected entry needs whatever the selector asks for: a value, a PDF, or a minimum and a
     * maximum, in any combination. An entry outside the analysis needs only a value. Each missing
     * item adds a separate error.
     */
    private void validateValues(ValidationResult result,
                                boolean pa,
                                Object[] indices)
    {
        EcolegoParameter p = (EcolegoParameter) getTarget();
        if (pa)
        {
            if (selector.isValue())
            {
                Double v = PropertyHelper.getValue(p, indices);
                if (v == null)
                {
                    result.add(createErrorMessage(indices, EcolegoLabels.VALUE));
                }
            }
            if (selector.isPdf())
            {
                PDF pdf = PropertyHelper.getPDF(p, indices);
                if (pdf != null)
                {
                    ValidationResult pdfResult = null;
                    // A PDF validated earlier reuses its stored result. Otherwise it is validated
                    // with the parameter as context, which PDFValidator uses to resolve the
                    // distribution's entries for the current indices.
                    if (!pdf.isValidated())
                    {
                        pdfResult = ValidationManager.getInstance().validate(pdf, p);
                    } else
                    {
                        pdfResult = pdf.getValidationResult();
                    }
                    result.addAllFrom(pdfResult);
                } else
                {
                    result.add(createErrorMessage(indices, EcolegoLabels.PDF));
                }
            }
            if (selector.isMinMax())
            {
                Double minV = PropertyHelper.getMinValue(p, indices);
                if (minV == null)
                {
                    result.add(createErrorMessage(indices, EcolegoLabels.MIN_VALUE));
                }
                Double maxV = PropertyHelper.getMaxValue(p, indices);
                if (maxV == null)
                {
                    result.add(createErrorMessage(indices, EcolegoLabels.MAX_VALUE));
                }
            }
        } else
        {
            Double v = PropertyHelper.getValue(p, indices);
            if (v == null)
            {
                result.add(createErrorMessage(indices, EcolegoLabels.VALUE));
            }
        }
    }

    /**
     * Builds an error whose source points at this exact entry. The value argument names the
     * missing item, and the message also names scenarioName when one is set.
     */
    private ValidationMessage createErrorMessage(Object[] indices,
                                                 String value)
    {
        EntryDataObject<?> target = (EntryDataObject<?>) getTarget();
        String msg = null;
        if (scenarioName != null)
        {
            msg = String.format(EcolegoMessages.getString("ParameterValidator.ValueMissingForScenarioErrorMessage"),
                                value,
                                scenarioName);
        } else
        {
            msg = String.format(EcolegoMessages.getString("ParameterValidator.ValueMissing"),
                                value);
        }
        return new SourceValidationMessage(new InventoryReference((IEntryDataObject) target, indices), Severity.ERROR, msg);
    }

    /**
     * Checks a linked entry after the inherited link checks. A link counts as probabilistic when
     * its output's context ran with no recorded method or with the random method, and the resolved
     * output is probabilistic. Deterministic runs reject probabilistic links. In probabilistic and
     * sensitivity runs, a selected entry needs a probabilistic link and an unselected one must not
     * have one. Differing iteration counts only add warnings.
     */
    @Override
    public void validateLink(ValidationResult result, Object[] indices)
    {
        super.validateLink(result, indices);
        EcolegoParameter p = (EcolegoParameter) getTarget();
        boolean pa = false;
        if (selector.isDeterministic())
        {
            pa = false;
        } else
        {
            referenceLookup.setIndices(DomainUtil.removeScenarioIndex(p, indices));
            pa = selectedObjects.contains(referenceLookup);
        }
        ResultLink link = PropertyHelper.getLink(p, indices);
        // An entry without a link has nothing further to check.
        if (link != null)
        {
            EcolegoProject project = EcolegoProject.getProject(p);
            ResultModel res = project.getSimulationModel().getResultModel();
            OutputReference out = link.getOutputReference();
            // The output is resolved for this entry's indices with the scenario index removed.
            OutputReference resolved = res.resolve(out, DomainUtil.removeScenarioIndex(p, indices));
            String contextMethod = res.getMethod(out.getContextId());
            boolean linkProb = (contextMethod == null || contextMethod.equals(AnalysisMethodInfo.RANDOM.getKey())) && res.isProbabilistic(resolved);
            // Number of simulations of the context the output came from; it is compared with
            // selectedIterations below.
            int nLinkedIterations = res.getNumberOfSimulations(out.getContextId());
            if (selector.isDeterministic())
            {
                if (linkProb)
                {
                    result.add(new SourceValidationMessage(new InventoryReference(p, indices), Severity.ERROR, EcolegoMessages.getString("ParameterValidator.LinkedResultProbabilisticForDeterministicSimulationErrorMessage")));
                }
            } else if (selector.isProbabilistic())
            {
                if (pa)
                {
                    if (!linkProb)
                    {
                        result.add(new SourceValidationMessage(new InventoryReference(p, indices), Severity.ERROR, EcolegoMessages.getString("ParameterValidator.LinkedResultNotProbabilisticForPAErrorMessage")));
                    }
                } else
                {
                    if (linkProb)
                    {
                        result.add(new SourceValidationMessage(new InventoryReference(p, indices), Severity.ERROR, EcolegoMessages.getString("ParameterValidator.LinkedResultProbabilisticForPAErrorMessage")));
                    }
                }
                // Iteration counts matter here only for probabilistic links. For example, 1000
                // selected simulations and a link with 500 give the fewer-iterations warning,
                // while 1000 and 1000 give none.
                if (linkProb)
                {
                    if (selectedIterations != null)
                    {
                        if (nLinkedIterations > selectedIterations)
                        {
                            result.add(new SourceValidationMessage(new InventoryReference(p, indices), Severity.WARNING, EcolegoMessages.getString("ParameterValidator.LinkedResultHasMoreIterationsForPAErrorMessage")));
                        } else if (nLinkedIterations < selectedIterations)
                        {
                            result.add(new SourceValidationMessage(new InventoryReference(p, indices), Severity.WARNING, EcolegoMessages.getString("ParameterValidator.LinkedResultHasLessIterationsForPAErrorMessage")));
                        }
                    }
                }
            } else if (selector.isSensitivityAnalysis())
            {
                if (pa)
                {
                    if (!linkProb)
                    {
                        result.add(new SourceValidationMessage(new InventoryReference(p, indices), Severity.ERROR, EcolegoMessages.getString("ParameterValidator.LinkedResultNotProbabilisticForSAErrorMessage")));
                    }
                    // A selected entry with a link also needs the sensitivity method to be the
                    // random one; any other method adds a second error.
                    if (!selector.getMethod().equals(AnalysisMethodInfo.RANDOM))
                    {
                        result.add(new SourceValidationMessage(new InventoryReference(p, indices), Severity.ERROR, EcolegoMessages.getString("ParameterValidator.LinkedResultsForProbabilisticMethodOnlyErrorMessage")));
                    }
                } else
                {
                    if (linkProb)
                    {
                        result.add(new SourceValidationMessage(new InventoryReference(p, indices), Severity.ERROR, EcolegoMessages.getString("ParameterValidator.LinkedResultProbabilisticForSAErrorMessage")));
                    }
                }
                // Unlike in the probabilistic branch, the iteration comparison runs whether or not
                // the link is probabilistic.
                if (selectedIterations != null)
                {
                    if (nLinkedIterations > selectedIterations)
                    {
                        result.add(new SourceValidationMessage(new InventoryReference(p, indices), Severity.WARNING, EcolegoMessages.getString("ParameterValidator.LinkedResultHasMoreIterationsForSAErrorMessage")));
                    } else if (nLinkedIterations < selectedIterations)
                    {
                        result.add(new SourceValidationMessage(new InventoryReference(p, indices), Severity.WARNING, EcolegoMessages.getString("ParameterValidator.LinkedResultHasLessIterationsForSAErrorMessage")));
                    }
                }
            }
        }
    }

}
