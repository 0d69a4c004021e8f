/*
 * Validates a connector that links output objects to input objects through GUID pairs.
 * validateConnections first checks that every pair's source and target GUID resolve in the data
 * model finder. Only if all do does it run validatePair on each pair; otherwise it reports just
 * the resolution errors. validatePair checks argument support and counts, whether the output is
 * enabled, and dimensions and index lists via validateDimension. When nothing has been reported so
 * far and the unit severity is not OK, it also compares units element by element.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.ValidatableUnit;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.IValidateable;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.Pair;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;
import se.belbezo.facilialib.domain.validation.ValidationUtil;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.math.common.IArgumentable;

public class ConnectorValidator extends DataObjectValidator
{
    @Override
    public ValidationResult validate ()
    {
        ValidationResult result = validateNameAndId();
        validateConnections(result);
        ((IValidateable) getTarget()).setValidationResult(result);
        return result;
    }

    private void validateConnections (ValidationResult result)
    {
        Connector target = (Connector) getTarget();
        // Without a data model no connection checks run; the name and id results still stand.
        DataModel model = DataModel.getDataModel(target);
        if (model != null)
        {
            DataObjectFinder finder = model.getFinder();

            List<Pair<GUID>> pairs = target.getModelConnections();
            ValidationResult sanityCheck = new ValidationResult();
            // Sanity test the matches.
            for (int i = 0; i < pairs.size(); i++)
            {
                Pair<GUID> pair = pairs.get(i);
                // Each pair can add two errors, one for an unresolved source and one for an
                // unresolved target.
                if (pair.getSource() == null || finder.getByGUID(pair.getSource()) == null)
                {
                    sanityCheck.add(new SourceValidationMessage(target, Severity.ERROR,
                            String.format(EcolegoMessages.getString("ConnectorValidator.SourceMissingErrorMessage"), target)));
                }
                if (pair.getTarget() == null || finder.getByGUID(pair.getTarget()) == null)
                {
                    sanityCheck.add(new SourceValidationMessage(target, Severity.ERROR,
                            String.format(EcolegoMessages.getString("ConnectorValidator.TargetMissingErrorMessage"), target)));
                }
            }
            // Any unresolved GUID blocks every pair check, so one broken pair also hides problems
            // in the pairs that resolve.
            if (sanityCheck.size() == 0)
            {
                for (int i = 0; i < pairs.size(); i++)
                {
                    Pair<GUID> pair = pairs.get(i);
                    validatePair(result, target, finder, pair);
                }
            }
            else
            {
                result.addAllFrom(sanityCheck);
            }
        }
    }

    /**
     * The pair's source GUID gives the output and its target GUID the input; every message is
     * attached to the connector.
     */
    public static void validatePair (ValidationResult result, Connector target, DataObjectFinder finder, Pair<GUID> pair)
    {
        EntryDataObject<?> output = (EntryDataObject<?>) finder.getByGUID(pair.getSource());
        EntryDataObject<?> input = (EntryDataObject<?>) finder.getByGUID(pair.getTarget());

        // Sanity test that it exists in the model
        if (output == null || input == null)
        {
            // When called from validateConnections, missing objects were already reported by the
            // sanity pass.
            return;
        }

        // If one of these supports arguments then both must! and they MUST match!
        if (output.getSupportsArguments() || input.getSupportsArguments())
        {
            // Argument counts are compared only when both objects support arguments; an input
            // taking 2 and an output taking 3 gives one error.
            if (output.getSupportsArguments() != input.getSupportsArguments())
            {
                result.add(
                        new SourceValidationMessage(target, Severity.ERROR, "Cannot connect an object which requires arguments with an object which doesn't")); // $NON-NLS-1$
            }
            else
            {
                int inputArguments = ((IArgumentable) input).getNumberOfArguments();
                int outputArguments = ((IArgumentable) output).getNumberOfArguments();
                if (inputArguments != outputArguments)
                {
                    result.add(new SourceValidationMessage(target, Severity.ERROR,
                            String.format("%s accepts %d arguments, but %s accepts %d arguments", input.getId(), inputArguments, output.getId(), outputArguments))); // $NON-NLS-1$
                }
            }
        }

        // Only the output's enabled state is checked; a disabled input is not reported.
        if (!output.isImplicitlyEnabled())
        {
            result.add(new SourceValidationMessage(target, Severity.ERROR,
                    String.format(EcolegoMessages.getString("ConnectorValidator.InputDisabledErrorMessage"),
                            output.getName(), input.getName(), output.getName())));
        }
        validateDimension(result, target, output, input);

        // isEmpty counts every message already in result, including the name and id check and
        // earlier pairs, so after the first problem the unit comparison is skipped for all later
        // pairs.
        if (result.isEmpty() && ValidationUtil.getUnitSeverity() != Severity.OK)
        {
            Iterator<Object[]> inputIndices = DomainUtil.iterateIndices(input, false, false, true);
            Iterator<Object[]> outputIndices = DomainUtil.iterateIndices(output, false, false, true);

            // Both iterators advance together and stop at the shorter one. One warning is added
            // per element whose two units are set and differ, so three mismatching elements give
            // three identical warnings.
            while (inputIndices.hasNext() && outputIndices.hasNext())
            {
                ValidatableUnit inputUnit = (ValidatableUnit) DomainUtil.getUnit(input, inputIndices.next());
                ValidatableUnit outputUnit = (ValidatableUnit) DomainUtil.getUnit(output, outputIndices.next());

                if (inputUnit != null && inputUnit.getUnit() != null
                        && outputUnit != null && outputUnit.getUnit() != null
                        && !inputUnit.getUnit().equals(outputUnit.getUnit()))
                {
                    result.add(
                            new SourceValidationMessage(target, Severity.WARNING,
                                    String.format(EcolegoMessages.getString("ConnectorValidator.UnitDoesNotMatchErrorMessage"), input.getName(),
                                            output.getName())));
                }
            }

        }
    }

    public static void validateDimension (ValidationResult result, Connector target, EntryDataObject<?> output, EntryDataObject<?> input)
    {
        // Dimensions are compared with scenario handling applied, and a mismatch skips the
        // list-by-list comparison.
        if (output.getDimensionForScenario() != input.getDimensionForScenario())
        {
            result.add(new SourceValidationMessage(target, Severity.ERROR,
                    String.format(EcolegoMessages.getString("ConnectorValidator.InputHasWrongDimensionErrorMessage"), output.getName(),
                            input.getName())));
        }
        else
        {
            EcolegoIndexList[] ods = DomainUtil.getIndexListsForScenario(output);
            EcolegoIndexList[] ids = DomainUtil.getIndexListsForScenario(input);

            // Both arrays are sorted by root list name ignoring case, so lists are paired by name
            // rather than by position. Output lists Time, Nuclide and input lists nuclide, time
            // both sort to the nuclide list first.
            Comparator<EcolegoIndexList> c = (first, second) -> String.CASE_INSENSITIVE_ORDER.compare(
                    first.getRootIndexList().getName(),
                    second.getRootIndexList().getName());

            Arrays.sort(ods, c);
            Arrays.sort(ids, c);

            for (int d = 0; d < ids.length; d++)
            {
                EcolegoIndexList od = ods[d];
                EcolegoIndexList id = ids[d];
                // Identical lists pass. Otherwise a mapped list on either side is an error, then
                // differing roots are an error, and with a shared root every index name of the
                // input list must exist in the output list.
                if (od != id)
                {
                    if (od.isMapped() || id.isMapped())
                    {
                        result.add(new SourceValidationMessage(target, Severity.ERROR,
                                String.format(EcolegoMessages.getString("ConnectorValidator.IndexListsIncompatibleErrorMessage"),
                                        output.getName(), input.getName(), od.getName(), id.getName())));
                    }
                    else if (od.getRootIndexList() != id.getRootIndexList())
                    {
                        result.add(new SourceValidationMessage(target, Severity.ERROR,
                                String.format(EcolegoMessages.getString("ConnectorValidator.IndicesIncompatibleErrorMessage"),
                                        output.getName(), input.getName(), od.getName(), id.getName())));
                    }
                    else
                    {
                        // Only the input list's indices are checked against the output's, so an
                        // output list with extra indices passes.
                        if (!id.stream().allMatch(index -> od.getByName(index.getName()) != null))
                        {
                            // Missing names are gathered in a TreeSet so the message lists them
                            // sorted and without duplicates.
                            Set<String> unmatched = id
                                    .stream()
                                    .map(index -> index.getName())
                                    .filter(name -> od.getByName(name) == null)
                                    .collect(Collectors.toCollection(TreeSet::new));
                            result.add(new SourceValidationMessage(target, Severity.ERROR,
                                    String.format(EcolegoMessages.getString("ConnectorValidator.IndicesMissingErrorMessage"),
                                            output.getName(), input.getName(), od.getName(), StringUtil.toString(unmatched))));
                        }
                    }
                }
            }
        }
    }
}
