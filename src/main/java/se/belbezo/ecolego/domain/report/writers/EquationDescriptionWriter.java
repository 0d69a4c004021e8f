package se.belbezo.ecolego.domain.report.writers;

import java.util.List;

import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.report.WordConvertUtil;
import se.belbezo.ecolego.domain.report.WordGenerationException;
import se.belbezo.facilialib.domain.common.IUnit;

/**
 * Writes the "where" list under an equation: one line per entry used in it, with its name, full
 * name and unit, e.g. "k: decay rate [1/year]".
 */
public class EquationDescriptionWriter {

	private static final String STYLE = "Normal";

	public void write(MainDocumentPart document, List<EntryDataObject<?>> parameters) throws WordGenerationException {
		if (parameters.isEmpty()) {
			return;
		}
		document.getContent().add(WordConvertUtil.createParagraphWithProperties("where", STYLE));
		for (EntryDataObject<?> parameter : parameters) {
			StringBuilder line = new StringBuilder(parameter.getName());
			if (parameter.getFullName() != null && !parameter.getFullName().isEmpty()) {
				line.append(": ").append(parameter.getFullName());
			}
			IUnit unit = parameter.getUnit();
			if (unit != null) {
				line.append(" [").append(unit.getName()).append(']');
			}
			document.getContent().add(WordConvertUtil.createParagraphWithProperties(line.toString(), STYLE));
		}
	}
}
