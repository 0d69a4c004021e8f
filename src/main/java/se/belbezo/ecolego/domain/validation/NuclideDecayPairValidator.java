/*
 * Checks a nuclide decay pair on top of the shared name and id checks. Its ratio must lie in the
 * closed range 0 to 1, and it needs a parent and a daughter nuclide that are not the same object.
 * Each failed rule adds its own error to the one result, so several can be reported together.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;

public class NuclideDecayPairValidator extends DataObjectValidator
{

    @Override
    public ValidationResult validate()
    {
        ValidationResult ret = validateNameAndId();
        NuclideDecayPair pair = (NuclideDecayPair) getTarget();
        // Both bounds are inclusive: ratios 0.0 and 1.0 pass, while -0.1 and 1.5 each give one
        // error.
        if (pair.getRatio() < 0.0)
        {
            ret.add(new SourceValidationMessage(getTarget(), Severity.ERROR,
                                                EcolegoMessages.getString("NuclideDecayPairValidator.RatioBelowZeroErrorMessage")));
        } else if (pair.getRatio() > 1.0)
        {
            ret.add(new SourceValidationMessage(getTarget(), Severity.ERROR,
                                                EcolegoMessages.getString("NuclideDecayPairValidator.RatioAboveOneHundredErrorMessage")));
        }
        if (pair.getParentNuclide() == null)
        {
            ret.add(new SourceValidationMessage(getTarget(), Severity.ERROR,
                                                EcolegoMessages.getString("NuclideDecayPairValidator.NoParentErrorMessage")));
        }
        if (pair.getDaughterNuclide() == null)
        {
            ret.add(new SourceValidationMessage(getTarget(), Severity.ERROR,
                                                EcolegoMessages.getString("NuclideDecayPairValidator.NoDaughterErrorMessage")));
        }
        // This is a reference comparison, so when both nuclides are null this check fires too and
        // three errors are reported.
        if (pair.getParentNuclide() == pair.getDaughterNuclide())
        {
            ret.add(new SourceValidationMessage(getTarget(), Severity.ERROR,
                                                EcolegoMessages.getString("NuclideDecayPairValidator.ParentSameAsDaughterErrorMessage")));
        }
        return ret;
    }

}
