/*
 * Renders an index operation as the operation's tags placed around the single inventory reference
 * its equation holds, then lists the entries that equation references. The tags are built from the
 * operation name and the name of the target index list. The new three-token equation is written
 * through a basic equation writer.
 */
package se.belbezo.ecolego.domain.report.writers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;

import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.report.MMLWrapper;
import se.belbezo.ecolego.domain.report.WordGenerationException;
import se.belbezo.ecolego.domain.report.writers.equation.BasicEquationWriter;
import se.belbezo.facilialib.domain.parser.InventoryReference;

public class IndexOperationReportWriter extends AbstractReportWriter<IndexOperation> {

	private final BasicEquationWriter<IndexOperation> indexOpertionEquationtWriter = new BasicEquationWriter<>();
	private final EquationDescriptionWriter equationDescriptionWriter = new EquationDescriptionWriter();

	@Override
	public void writeEquations(MainDocumentPart document, IndexOperation indexOperation) throws WordGenerationException {
		final Equation equation = indexOperation.get().getEquation();
		// Only the first token is used. A non-InventoryReference first token throws
		// ClassCastException, and an empty token list throws IndexOutOfBoundsException.
		final InventoryReference token = (InventoryReference) equation.getTokens().get(0);
		// Here the target index list's name is passed where AggregateReportWriter passes a
		// non-breaking space.
		final Pair<String, String> indexOperationTags = MMLWrapper.getMMLTokenForOperation(indexOperation.getOperation().toString(), indexOperation.getOperationTargetIndexList().getName());
		Equation indexOperationEquation = new Equation("");
		List<Object> tokens = new ArrayList<>();
		// The tokens are ordered left tag, reference, right tag, so the reference ends up enclosed
		// by the operation markup.
		tokens.add(indexOperationTags.getLeft());
		tokens.add(token);
		tokens.add(indexOperationTags.getRight());
		indexOperationEquation.setTokens(tokens);
		indexOpertionEquationtWriter.write(document, indexOperation, indexOperationEquation);
		// Referenced entries come from the original equation, not the rebuilt one.
		equationDescriptionWriter.write(document, getParametersFromEquations(Arrays.asList(equation)));
	}

}
