/*
 * Writes a transfer's equation by passing WordConvertUtil a function that fetches the transfer
 * equation for given indices, together with a new basic equation writer.
 */
package se.belbezo.ecolego.domain.report.writers;

import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;

import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.report.WordConvertUtil;
import se.belbezo.ecolego.domain.report.WordGenerationException;
import se.belbezo.ecolego.domain.report.writers.equation.BasicEquationWriter;
import se.belbezo.ecolego.domain.util.PropertyHelper;

public class TransferReportWriter extends AbstractReportWriter<Transfer> {

	@Override
	public void writeEquations(MainDocumentPart document, Transfer transfer) throws WordGenerationException {
		// The entry argument of the lambda is unused; the captured transfer is used instead.
		WordConvertUtil.writeEquations(document, transfer, (edo, indices) -> PropertyHelper.getTransferEquation(transfer, indices), new BasicEquationWriter<>());
	}

}
