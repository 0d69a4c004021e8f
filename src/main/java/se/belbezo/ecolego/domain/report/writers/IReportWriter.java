/*
 * Contract for writing one entry of type T into a Word main document part, with separate header
 * and description steps plus a whole-entry write; each step may throw WordGenerationException.
 */
package se.belbezo.ecolego.domain.report.writers;

import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.report.WordGenerationException;

public interface IReportWriter<T extends EntryDataObject<?>> {

	void writeHeader(MainDocumentPart document, T block) throws WordGenerationException;

	void writeDescription(MainDocumentPart document, T block) throws WordGenerationException;

	void write(MainDocumentPart document, T block) throws WordGenerationException;

}
