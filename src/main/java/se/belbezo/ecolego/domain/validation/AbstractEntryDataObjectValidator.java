/*
 * Validates entry-based data objects. validate checks the name and id, then every index list slot,
 * then each visited index tuple through the subclass hook validateEntry, and for connections also
 * the source and target ends, and finally stores the result on the target. The scenarios flag is
 * read from the data model's simulation settings and kept in a field, so validateEntries relies on
 * validate having set it first. ParserUtil's current owner and current indices are set before
 * entries are checked, and the indices are cleared at the end. validateLink is a helper that
 * subclasses can call for entries linked to stored results.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import java.util.Iterator;

import se.belbezo.ecolego.domain.AbstractEntryConnection;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.ResultLink;
import se.belbezo.ecolego.domain.SourceSink;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.parser.ParserUtil;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.EIterationMode;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.domain.util.ScenarioIndexWrapper;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.facilialib.domain.IValidateable;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.validation.EValidationMode;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;
import se.belbezo.facilialib.domain.validation.ValidationManager;

public abstract class AbstractEntryDataObjectValidator extends DataObjectValidator
{
    /**
     * Run the validation on the target object.
     *
     * @return ValidationResult  the validation result
     */
    public ValidationResult validate ()
    {
        // Name and id problems start the result; every later step adds to this same object rather
        // than replacing it.
        ValidationResult result = validateNameAndId();
        // The context must be a model node with a data model; the scenarios flag read here decides
        // which loop validateEntries uses.
        SimulationSettings settings = DataModel.getDataModel((IModelNode) getContext()).getSimulationSettings();
        isRunScenarios = settings.isScenarios();
        validateIndexLists(result);
        validateEntries(result);

        // validateSourceAndTarget casts the target to AbstractEntryConnection, so any connection
        // reaching this branch must be of that type.
        if (getTarget() instanceof IConnection)
        {
            validateSourceAndTarget(result);
        }
        ((IValidateable) getTarget()).setValidationResult(result);

        return result;
    }

    /**
     * Reports at most one problem, checked in order: missing source, missing target, both ends
     * being SourceSink objects, then incompatible ends via Transfer.canAddTransfer. A later check
     * runs only when all earlier ones pass.
     */
    private void validateSourceAndTarget (ValidationResult result)
    {
        AbstractEntryConnection<?> t = (AbstractEntryConnection<?>) getTarget();
        IComponent source = t.getSource();
        IComponent target = t.getTarget();
        if (source == null)
        {
            addError(result, String.format(EcolegoMessages.getString("AbstractEntryDataObjectValidator.NoSourceObjectErrorMessage"), t.getName()));
        }
        else if (target == null)
        {
            addError(result, String.format(EcolegoMessages.getString("AbstractEntryDataObjectValidator.NoTargetObjectErrorMessage"), t.getName()));
        }
        else if (source instanceof SourceSink && target instanceof SourceSink)
        {
            addError(result, String.format(EcolegoMessages.getString("AbstractEntryDataObjectValidator.CannotConnectErrorMessage"), source.getName(), target.getName()));
        }
        else if (!Transfer.canAddTransfer(source, target))
        {
            addError(result, EcolegoMessages.getString("AbstractEntryDataObjectValidator.SourceTargetDimensionsIncompatibleErrorMessage"));
        }
    }

    /**
     * Only a null index list is reported, with one error per null slot; for an object of dimension
     * 3 whose slot 1 is null, exactly one error is added.
     */
    private void validateIndexLists (ValidationResult result)
    {
        EntryDataObject<?> target = (EntryDataObject<?>) getTarget();
        for (int i = 0; i < target.getDimension(); i++)
        {
            EcolegoIndexList list = target.getIndexList(i);
            if (list == null)
            {
                result.add(new SourceValidationMessage(getTarget(), Severity.ERROR,
                        String.format(EcolegoMessages.getString("AbstractEntryDataObjectValidator.NullIndexListErrorMessage"), getTarget())));
            }
            else if (!isRunScenarios && list.getRootIndexList().getName().equals("Scenarios"))
            {
                // A scenario index list is tolerated even when scenarios are not run.
            }
        }
    }

    /**
     * Returns early for an input connected elsewhere in the model, so none of its entries are
     * checked. Otherwise it runs one of two loops. A scenario-dependent object, when scenarios are
     * not run, is walked with its indices wrapped and stops at the first error. Any other object
     * with at least one enabled element stops at ten errors unless the validation mode is ALL.
     */
    public void validateEntries (ValidationResult result)
    {
        EntryDataObject<?> container = (EntryDataObject<?>) getTarget();
        BlockModel blockModel = (BlockModel) getContext();

        if (isConnectedInput())
        {
            return;
        }

        // The owner stays set after this method returns; only the current indices are cleared at
        // the end.
        ParserUtil.setCurrentOwner(container);

        if (container.isScenarioDependent() && !isRunScenarios)
        {
            // The wrapper is built with a null scenario name and the block model's parent. wrap
            // maps each raw index tuple before it reaches validateEntry, while ParserUtil still
            // receives the unwrapped tuple.
            ScenarioIndexWrapper wrapper = new ScenarioIndexWrapper((String) null, blockModel.getParent());
            wrapper.setObject(container);
            Iterator<Object[]> iterator = DomainUtil.iterateIndices(container, true, false, true);
            // Stops at the first error of any kind already in result, including name, id or index
            // list errors added earlier.
            while (iterator.hasNext() && !result.hasErrors())
            {
                Object[] index = iterator.next();
                ParserUtil.setCurrentIndices(index);
                validateEntry(result, wrapper.wrap(index));
            }
        }
        else if (DomainUtil.getEnabledSize(container) > 0)
        {
            Iterator<Object[]> iterator;
            // When canOptimizeIndexIteration holds, FIX_NON_USED_DIMENSIONS iteration is used;
            // otherwise the mode is NONE.
            if (canOptimizeIndexIteration(container))
            {
                iterator = DomainUtil.iterateIndices(container, false, false, true, EIterationMode.FIX_NON_USED_DIMENSIONS);
            }
            else
            {
                iterator = DomainUtil.iterateIndices(container, false, false, true, EIterationMode.NONE);
            }

            // Unless all errors are requested, stop after 10 errors
            while (iterator.hasNext()
                    && (ValidationManager.getInstance().getValidationMode() == EValidationMode.ALL || result.getErrors().size() < 10))
            {
                // The ten-error limit counts errors already in result, so in the default mode an
                // object with 4 earlier errors gets at most 6 more from this loop.
                Object[] index = iterator.next();
                ParserUtil.setCurrentIndices(index);
                validateEntry(result, index);
            }
        }

        // Reached on every path except the early return for connected inputs.
        ParserUtil.setCurrentIndices();
    }

    /**
     * True only when the object holds exactly one value, get() is non-null, and the equations in
     * that value contain no mapped values. The null test comes first because
     * checkDefaultContainsMappedValues passes get() to DataObjectFinder.getEquations.
     */
    public boolean canOptimizeIndexIteration (EntryDataObject<?> container)
    {
        return container.getValues().size() == 1
                && container.get() != null
                && !checkDefaultContainsMappedValues();
    }

    /**
     * Scans the equations DataObjectFinder finds in the target's default value, returning true at
     * the first one flagged as containing mapped values and false when none are.
     */
    protected boolean checkDefaultContainsMappedValues ()
    {
        EntryDataObject<?> edo = ((EntryDataObject<?>) getTarget());
        for (Equation e : DataObjectFinder.getEquations(edo.get()))
        {
            if (e.isContainsMappedValues())
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns false when the target has no data model, so such objects get their entries validated
     * normally.
     */
    public boolean isConnectedInput ()
    {
        EntryDataObject<?> container = (EntryDataObject<?>) getTarget();
        DataModel model = DataModel.getDataModel(container);
        if (model != null)
        {
            DataObjectFinder finder = model.getFinder();
            if (finder.isConnectedInput(container))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Subclass hook called once per visited index tuple; implementations add their messages to
     * result.
     */
    public abstract void validateEntry (ValidationResult result, Object ... indices);

    /**
     * A null from PropertyHelper.isLinked counts as not linked.
     */
    public boolean isLinked (EntryDataObject<?> container, Object[] indices)
    {
        return Boolean.TRUE.equals(PropertyHelper.isLinked(container, indices));
    }

    /**
     * Adds at most one message per call and does nothing for an unlinked element. Checks run in
     * order: no link or no output reference, an unresolvable reference, a read failure, then no
     * values. The no-values case is split by a missing result context, the reference being
     * present, or otherwise. A warning is added when linked values exist.
     */
    protected void validateLink (ValidationResult result, Object[] indices)
    {
        EntryDataObject<?> container = (EntryDataObject<?>) getTarget();

        ResultLink link = PropertyHelper.getLink(container, indices);
        boolean isLinked = isLinked(container, indices);
        if (isLinked && link == null)
        {
            addError(result, String.format(EcolegoMessages.getString("AbstractEntryDataObjectValidator.NoLinkSetErrorMessage"), container.getName()));
        }
        else if (isLinked)
        {
            OutputReference ref = link.getOutputReference();
            if (ref == null)
            {
                addError(result, String.format(EcolegoMessages.getString("AbstractEntryDataObjectValidator.NoLinkSetErrorMessage"), container.getName()));
            }
            else
            {
                EcolegoProject project = EcolegoProject.getProject(container);
                ResultModel resultModel = project.getSimulationModel().getResultModel();
                // Resolution uses the indices with the scenario index removed, while the value
                // read below uses the full indices.
                OutputReference resolvedRef = resultModel.resolve(ref, DomainUtil.removeScenarioIndex(container, indices));
                if (resolvedRef == null)
                {
                    addError(result, EcolegoMessages.getString("AbstractEntryDataObjectValidator.LinkedResultCannotBeResolvedErrorMessage"));
                    return;
                }

                double[] linkedValues = null;
                try
                {
                    linkedValues = resultModel.getLinkedProbabilisticValues(container, indices);
                }
                catch (RepositoryException e)
                {
                    e.printStackTrace();
                    addError(result, EcolegoMessages.getString("AbstractEntryDataObjectValidator.LinkedResultCannotBeReadErrorMessage"));
                    return;
                }

                if (linkedValues == null)
                {
                    // A missing result context for the reference's context id is reported as the
                    // archive not being available, and it is tested before whether the result
                    // model contains the reference.
                    if (resultModel.getContext(ref.getContextId()) == null)
                    {
                        addError(result, EcolegoMessages.getString("AbstractEntryDataObjectValidator.LinkedArchiveNotAvailableErrorMessage"));
                    }
                    else if (resultModel.contains(ref))
                    {
                        addError(result, String.format(EcolegoMessages.getString("AbstractEntryDataObjectValidator.LinkedReferenceNotAvailableErrorMessage"), ref.getName()));
                    }
                    else
                    {
                        addError(result, String.format(EcolegoMessages.getString("AbstractEntryDataObjectValidator.LinkCouldNotBeReadErrorMessage"), ref.getName()));
                    }
                }
                else if (linkedValues != null)
                {
                    // A successful read still adds a warning, so a linked element never passes
                    // without a message.
                    addWarning(result, EcolegoMessages.getString("AbstractEntryDataObjectValidator.LinkedResultUsedWarningMessage"));
                }
            }
        }
    }

    /**
     * Set by validate from the simulation settings and read by validateIndexLists and
     * validateEntries; false until validate runs.
     */
    private boolean isRunScenarios;
}
