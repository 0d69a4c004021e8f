/*
 * Renders an aggregate's equation as operator tags wrapped around its operand tokens, then lists
 * the entries it references. The tags come from the aggregate's operation. The operands are the
 * original equation's tokens minus any parser Operator tokens. A new equation with an empty source
 * string carries these tokens to the basic equation writer, so the aggregate's own equation is not
 * modified here.
 */
package se.belbezo.ecolego.domain.report.writers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.report.MMLWrapper;
import se.belbezo.ecolego.domain.report.WordGenerationException;
import se.belbezo.ecolego.domain.report.writers.equation.BasicEquationWriter;
import se.belbezo.facilialib.domain.parser.Operator;

public class AggregateReportWriter extends AbstractReportWriter<Aggregate> {

	private final BasicEquationWriter<Aggregate> aggregateEquationWriter = new BasicEquationWriter<>();
	private final EquationDescriptionWriter equationDescriptionWriter = new EquationDescriptionWriter();

	@Override
	public void writeEquations(MainDocumentPart document, Aggregate aggregate) throws WordGenerationException {
		final Aggregate.Operation operation = aggregate.getOperation();
		final Equation equation = aggregate.get().getEquation();
		final List<Object> equationTokens = equation.getTokens();
		Equation aggregateEquation = new Equation("");
		List<Object> tokens = new ArrayList<>();
		// If it's only one value it's not needed to display the op
		if (equationTokens.size() != 1) {
			// A non-breaking space entity is passed where IndexOperationReportWriter passes the
			// target index list's name.
			final Pair<String, String> operationTags = MMLWrapper.getMMLTokenForOperation(operation.toString(), "&#160;");
			tokens.add(operationTags.getLeft());
			// Operator tokens are dropped, so tokens a, +, b put only a and b inside the
			// container, and the surrounding operation tags supply the combining operation.
			tokens.add(MMLWrapper.getMMLContainerForAggregateTokens(equationTokens.stream().filter(t -> !(t instanceof Operator)).collect(Collectors.toList())));
			tokens.add(operationTags.getRight());
		} else {
			// A single token, such as one bare reference, is written without any operation tags.
			tokens.add(equationTokens.get(0));
		}
		aggregateEquation.setTokens(tokens);
		aggregateEquationWriter.write(document, aggregate, aggregateEquation);
		// Referenced entries are gathered from the original equation, not the rebuilt one.
		equationDescriptionWriter.write(document, getParametersFromEquations(Arrays.asList(equation)));
	}

}
