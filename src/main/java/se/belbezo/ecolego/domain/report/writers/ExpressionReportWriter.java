/*
 * Writes an expression's equation by passing WordConvertUtil a function that looks up the equation
 * for given indices, together with a new basic equation writer.
 */
package se.belbezo.ecolego.domain.report.writers;

import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;

import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.report.WordConvertUtil;
import se.belbezo.ecolego.domain.report.WordGenerationException;
import se.belbezo.ecolego.domain.report.writers.equation.BasicEquationWriter;
import se.belbezo.ecolego.domain.util.PropertyHelper;

public class ExpressionReportWriter extends AbstractReportWriter<Expression> {

	@Override
	public void writeEquations(MainDocumentPart document, Expression expression) throws WordGenerationException {
		// The lambda ignores its entry argument and always uses the captured expression.
		WordConvertUtil.writeEquations(document, expression, (edo, indices) -> PropertyHelper.getEquation(expression, indices), new BasicEquationWriter<>());
	}

}
