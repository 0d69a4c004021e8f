/*
 * Validates aggregate objects by checking that every index list of each enabled target object
 * matches one of the aggregate's own lists, either as the same list or as its root. The per-entry
 * hook is empty, so no entry values are checked.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import java.util.List;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;

public class AggregateValidator extends AbstractEntryDataObjectValidator
{
    @Override
    public void validateEntry (ValidationResult result, Object ... indices)
    {
        // Not needed
    }

    /**
     * Replaces the base entry loop, so the ParserUtil owner and indices are not set here;
     * connected inputs are still skipped.
     */
    @Override
    public void validateEntries (ValidationResult result)
    {
        Aggregate aggregate = (Aggregate) getTarget();
        if (isConnectedInput())
        {
            return;
        }

        List<EntryDataObject<?>> targets = PropertyHelper.getTargets(aggregate);
        // A null target list is an error, while an empty list passes without messages.
        if (targets == null)
        {
            result.add(new SourceValidationMessage(getTarget(), Severity.ERROR,
                    EcolegoMessages.getString("AggregateValidator.TargetMissingErrorMessage")));
        }
        else
        {
            EcolegoIndexList[] myLists = aggregate.getIndexLists();
            for (int i = 0; i < targets.size(); i++)
            {
                EntryDataObject<?> target = targets.get(i);

                // Only care about enabled targets.
                if (target.isImplicitlyEnabled())
                {
                    EcolegoIndexList[] hisLists = target.getIndexLists();
                    for (EcolegoIndexList hisList : hisLists)
                    {
                        boolean foundMatch = false;
                        for (int m = 0; m < myLists.length && !foundMatch; m++)
                        {
                            EcolegoIndexList myList = myLists[m];
                            // Matching is by identity. The aggregate's list must be the target's
                            // list itself or that list's root, so a target indexed by a sublist of
                            // the aggregate's list passes, but not the reverse.
                            if (myList == hisList || myList == hisList.getRootIndexList())
                            {
                                foundMatch = true;
                            }
                        }

                        // One error is added per unmatched target list, so a target with two
                        // foreign lists adds two errors.
                        if (!foundMatch)
                        {
                            addError(result, String.format(
                                            EcolegoMessages.getString("AggregateValidator.DimensionMismatchErrorMessage"),
                                    hisList.getName(), aggregate.getName(), target.getName()));
                        }
                    }
                }
            }
        }
    }
}
