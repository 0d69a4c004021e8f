package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.PDF;
import se.belbezo.ecolego.domain.parser.ParserUtil;
import se.belbezo.ecolego.domain.util.EntryToDistributionResolver;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.validation.AbstractValidator;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;
import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.stat.samp.IDistribution;

/**
 * Validator for {@link PDF} objects
 *
 */
public class PDFValidator extends AbstractValidator
{

    /**
     * Validates (in a limited fashion) the passed in {@link PDF} object. The
     * {@link PDF} object will contain unparsed PDF text if it was unable to
     * parse the information. The domain object does not know anything about the
     * PDF itself, so only a simple validation can be done here.
     * 
     * Error messages will be added when:
     * <ul>
     * <li>There is no text specified for the PDF
     * <li>The text specified could not be parsed into a PDF
     * <li>The PDF has been parsed into a distribution but the parameter count
     * is for instance not compatible with the PDF (this may also happen when a
     * parameter is a string representation of an illegal value, such as an
     * attempt to have a value of 2 in the binomial distribution's parameter p.)
     * </ul>
     * 
     * @see AbstractValidator
     * @return The {@link ValidationResult} wrapper for the
     *         {@link AbstractValidator}
     */

    @Override
    public ValidationResult validate()
    {
        ValidationResult wrapper = new ValidationResult();

        PDF pdf = (PDF) getTarget();

        IDistribution dist = pdf.getDistribution();

        EntryToDistributionResolver resolver;
        // The branches are exclusive: no text at all, text that did not parse, or a parsed
        // distribution whose parameter values are then tested.
        if (pdf.getUnparsedString() == null)
        {
            wrapper.add(new SourceValidationMessage(getTarget(), Severity.ERROR,
                                                    EcolegoMessages.getString("PDFValidator.PdfMissingErrorMessage")));
        } else if (dist == null)
        {
            wrapper.add(new SourceValidationMessage(getTarget(), Severity.ERROR,
                                                    String.format(EcolegoMessages.getString("PDFValidator.ParsingErrorMessage"),
                                                                  pdf.getUnparsedString())));
        } else
        {
            // The metadata comes from the distribution as parsed, before the resolver may replace
            // dist.
            FunctionDistributionMetadata meta = dist.getMetadata();
            try
            {
                // With a null context the parameters are tested as parsed, without entry
                // resolution. A context of any other type throws ClassCastException, which is not
                // caught here.
                EcolegoParameter p = (EcolegoParameter) getContext();
                if (p != null)
                {
                    // Resolution uses the parser's current indices at call time, so the outcome
                    // depends on that shared state.
                    resolver = new EntryToDistributionResolver(p,
                                                               ParserUtil.getCurrentIndices());
                    dist = resolver.resolve(dist);
                }
                ((FunctionMetadata) meta).test(dist.getPars());
            } catch (IllegalArgumentException e)
            {
                // Only IllegalArgumentException becomes a message, and its text is put into the
                // localized message.
                wrapper.add(new SourceValidationMessage(getTarget(),
                                                        Severity.ERROR,
                                                        String.format(EcolegoMessages.getString("PDFValidator.IllegalParameterValueErrorMessage"),
                                                                      e.getMessage())));
            }
        }
        // The result is stored on the PDF so callers can reuse it through isValidated and
        // getValidationResult; ParameterValidator does this.
        pdf.setValidationResult(wrapper);
        return wrapper;
    }
}
