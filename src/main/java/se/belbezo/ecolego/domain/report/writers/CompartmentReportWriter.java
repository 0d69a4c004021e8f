/*
 * Writes a compartment's equations in two passes through WordConvertUtil: first its initial
 * condition, then its full differential equation. Both passes share one basic equation writer.
 * Each pass hands over a function that maps an entry and an indices array to an equation. The
 * initial-condition function returns null when the first token is zero, marking that condition as
 * not worth showing.
 */
package se.belbezo.ecolego.domain.report.writers;

import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.report.WordConvertUtil;
import se.belbezo.ecolego.domain.report.WordGenerationException;
import se.belbezo.ecolego.domain.report.writers.equation.BasicEquationWriter;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.ui.workbench.views.report.ReportUtil;

public class CompartmentReportWriter extends AbstractReportWriter<Compartment> {

	@Override
	public void writeEquations(MainDocumentPart document, Compartment block) throws WordGenerationException {
		BasicEquationWriter<EntryDataObject<?>> equationWriter = new BasicEquationWriter<>();
		WordConvertUtil.writeEquations(document, block, (edo, indices) -> getInitialCondition(edo, indices), equationWriter);
		// This second pass runs after the initial conditions, so each compartment's differential
		// equation follows its start value in the document.
		WordConvertUtil.writeEquations(document, block, (edo, indices) -> getDifferentialEquation(edo, indices), equationWriter);
	}

	private Equation getDifferentialEquation(EntryDataObject<?> edo, Object[] indices) {
		Equation equation = ReportUtil.getFullDifferentialEquation((Compartment) edo, indices);
		// Only the tokens are copied into a new equation with an empty source string.
		Equation differentialEquation = new Equation("");
		differentialEquation.setTokens(equation.getTokens());
		return differentialEquation;
	}

	private Equation getInitialCondition(EntryDataObject<?> edo, Object[] indices) {
		Equation initialCondition = PropertyHelper.getInitialCondition((Compartment) edo, indices);
		// it's not interesting things like x = 0, so do not display it...
		return initialCondition.getTokens().get(0).equals(0.0) ? null : initialCondition;
	}
}
