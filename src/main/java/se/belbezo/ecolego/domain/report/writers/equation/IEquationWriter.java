/*
 * Contract for writing a block's equation into a Word document part, failing with
 * WordGenerationException; the compIdx arguments are passed through to the implementation.
 */
package se.belbezo.ecolego.domain.report.writers.equation;

import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.report.WordGenerationException;

public interface IEquationWriter<T extends EntryDataObject<?>> {
    public void write(MainDocumentPart document, T block, Equation equation, Object...compIdx) throws WordGenerationException;
}
