/*
 * Builds one equation as MathML and inserts it into the Word document. The block name, an equality
 * tag and the simplified tokens are placed inside math tags. For compartments with a "/dt=" token,
 * token 1 becomes a differential term on the left and the first three tokens are dropped from the
 * list.
 */
package se.belbezo.ecolego.domain.report.writers.equation;

import java.util.List;

import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.javatuples.Pair;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.report.MMLFactory;
import se.belbezo.ecolego.domain.report.MMLTag;
import se.belbezo.ecolego.domain.report.MMLWrapper;
import se.belbezo.ecolego.domain.report.WordConvertUtil;
import se.belbezo.ecolego.domain.report.WordGenerationException;

public class BasicEquationWriter<T extends EntryDataObject<?>> implements IEquationWriter<T> {

    public BasicEquationWriter() {
        super();
    }

    @Override
    public void write(MainDocumentPart document, T block, Equation equation, Object... compIdx) throws WordGenerationException {
        List<Object> tokens = equation.getTokens();
        // This runs before the right side is built, because the compartment branch removes tokens
        // in place from this same list.
        String blockNameWithMMLTags = (block instanceof Compartment) ? getCompartmentNameWithMMLTags(block, tokens) : getBlockNameWithMMLTags(block, compIdx);
        Pair<MMLTag, MMLTag> mathTags = MMLFactory.getMathTag();
        String fullMML = mathTags.getValue0() + blockNameWithMMLTags + MMLTag.EQUALITY_TAG + MMLWrapper.createMML(MMLWrapper.getListOfSimplifyTokens(tokens)) + mathTags.getValue1();
        WordConvertUtil.insertMML(document, fullMML);
    }

    private String getBlockNameWithMMLTags(T block, Object... compIdx) {
        return MMLWrapper.getMMLContainerForInventory(block, compIdx);
    }

    private String getCompartmentNameWithMMLTags(T block, List<Object> tokens) {
        String equationName = "";
        if (tokens.contains("/dt=")) {
            equationName = MMLWrapper.wrapTokenWithDifferentialEquationTags(tokens.get(1));
            tokens = this.removeUselessTokensFromDifferentialEquation(tokens);
        }
        // With no "/dt=" token, the name falls back to the inventory container with component
        // index 0.
        return equationName.isEmpty() ? MMLWrapper.getMMLContainerForInventory(block, 0) : equationName;
    }

    private List<Object> removeUselessTokensFromDifferentialEquation(List<Object> tokens) {
        // Removes from the highest index down, so indices 1 and 0 still point at the original
        // tokens; the list needs at least three items and is changed in place.
        tokens.remove(2);
        tokens.remove(1);
        tokens.remove(0);
        return tokens;

    }
}
