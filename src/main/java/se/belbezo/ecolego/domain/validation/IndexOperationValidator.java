/*
 * Checks the target of an IndexOperation. validateEntry does nothing, and all checks run in
 * validateEntries. A connected input is skipped. Otherwise the first rule that fails adds one
 * error: the target is missing, the target is disabled, the target's dimension is not exactly one
 * more than the operation's, or, for a target of more than one dimension, the operation's first
 * index list is neither of the target's first two.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;

public class IndexOperationValidator extends AbstractEntryDataObjectValidator {

		@Override
		public void validateEntry(ValidationResult result, Object... indices) {
			
		}
		
		@Override
		public void validateEntries(ValidationResult result) {
			IndexOperation container = (IndexOperation) getTarget();
			// A connected input gets none of the target checks below.
			if (isConnectedInput()) {
				return;
			} 
			EntryDataObject<?> target = PropertyHelper.getTarget(container);
			if (target == null) {
				result.add(new SourceValidationMessage(getTarget(), Severity.ERROR, EcolegoMessages
						.getString("IndexOperationValidator.TargetMissingErrorMessage")));
			} else if (!target.isImplicitlyEnabled()) {
				result.add(new SourceValidationMessage(getTarget(), Severity.ERROR, String.format("%s is disabled", getTarget() )));
			} else if (target.getDimensionForScenario() != container.getDimensionForScenario() + 1) {
				result.add(new SourceValidationMessage(getTarget(), Severity.ERROR, "The index list is invalid"));
			} else if (target.getDimensionForScenario() > 1) {
				EcolegoIndexList myIndexList = container.getIndexList(0);
				EcolegoIndexList[] theirs = DomainUtil.getIndexListsForScenario(target);
				if (myIndexList != theirs[0] && myIndexList != theirs[1]) {
					result.add(new SourceValidationMessage(getTarget(), Severity.ERROR, "The index list is invalid"));						
				}
			}		
		}
}
