/*
 * Writes one model entry into a Word document body as a heading, then its description, then its
 * equations, appending each piece to the main document part's content list in that order.
 * Subclasses supply only the equation step. The shared helper collects the distinct entries
 * referenced by a set of equations, so a subclass can list them after its rendered equation.
 */
package se.belbezo.ecolego.domain.report.writers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.report.WordConvertUtil;
import se.belbezo.ecolego.domain.report.WordGenerationException;

public abstract class AbstractReportWriter<T extends EntryDataObject<?>> implements IReportWriter<T> {

	@Override
	public void write(MainDocumentPart document, T block) throws WordGenerationException {
		writeHeader(document, block);
		writeDescription(document, block);
		writeEquations(document, block);
	}

	@Override
	public void writeHeader(MainDocumentPart document, T block) throws WordGenerationException {
		// Falls back to the short name when the full name is null.
		final String displayName = block.getFullName() != null ? block.getFullName() : block.getName();
		document.getContent().add(WordConvertUtil.createParagraphWithProperties(displayName, "Heading3"));
	}

	@Override
	public void writeDescription(MainDocumentPart document, T block) throws WordGenerationException {
		// The description is treated as HTML, converted into Word content elements, and appended
		// after the heading.
		document.getContent().addAll(WordConvertUtil.addHTMLStringToWord(document, block.getDescription(), true));
	}

	public abstract void writeEquations(MainDocumentPart document, T block) throws WordGenerationException;

	protected List<EntryDataObject<?>> getParametersFromEquations(Collection<Equation> equations) {
		List<EntryDataObject<?>> parameters = new ArrayList<>();
		for (Equation equation : equations) {
			DataObjectFinder.getReferencesFrom(equation).stream().forEach(parameter -> parameters.add(parameter));
		}
		// distinct() uses equals and keeps first-seen order, so references a, b, a gathered from
		// two equations become a, b.
		return parameters.stream().distinct().collect(Collectors.toList());
	}

}
