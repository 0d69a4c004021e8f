/*
 * Chooses the MathML tag strings that wrap each part of a parsed formula when it is written out.
 * Three maps, filled once at class load, pick tags by token class, by function name and by script
 * position. The other getters return fixed tag groups that go around and between sub-expressions
 * in order. Callers join the tags with the content, so each opening tag must be followed by its
 * partners.
 */
package se.belbezo.ecolego.domain.report;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.tuple.Triple;
import org.javatuples.Pair;
import org.javatuples.Quartet;

import se.belbezo.facilialib.domain.common.DefaultFunction;
import se.belbezo.facilialib.domain.parser.ConditionalOperator;
import se.belbezo.facilialib.domain.parser.Divider;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.parser.Operator;

public class MMLFactory {
    
    /**
     * Looked up by exact runtime class, so a subclass of a listed type finds no entry.
     */
    private static final Map<Class<?>, Pair<MMLTag, MMLTag>> mmlPresentations;
    /**
     * Names mapped to empty pairs, such as power and default, still count as complex functions but
     * add no wrapping markup.
     */
    private static final Map<String, Pair<MMLTag, MMLTag>> defaultFunctions; 
    private static final Map<String, MMLTag> createdSymbols;
    private static final Pair<MMLTag, MMLTag> PAIR_WITH_EMPTY_TAGS = Pair.with(MMLTag.EMPTY, MMLTag.EMPTY);
        
    static {
        mmlPresentations = new HashMap<Class<?>, Pair<MMLTag, MMLTag>>() {{
            put(InventoryReference.class, Pair.with(MMLTag.VARIABLE_OPEN_TAG, MMLTag.VARIABLE_CLOSE_TAG));
            put(Operator.class, Pair.with(MMLTag.OPERATOR_OPEN_TAG, MMLTag.OPERATOR_CLOSE_TAG));
            put(ConditionalOperator.class, Pair.with(MMLTag.OPERATOR_OPEN_TAG, MMLTag.OPERATOR_CLOSE_TAG));
            put(Divider.class, Pair.with(MMLTag.OPERATOR_OPEN_TAG, MMLTag.OPERATOR_CLOSE_TAG));
            put(String.class, PAIR_WITH_EMPTY_TAGS);
            put(Double.class, PAIR_WITH_EMPTY_TAGS);
            put(DefaultFunction.class, PAIR_WITH_EMPTY_TAGS);
            
        }}; 
        defaultFunctions = new HashMap<String, Pair<MMLTag,MMLTag>>(){{
            put("sqrt", Pair.with(MMLTag.SQRT_OPEN_TAG,MMLTag.SQRT_CLOSE_TAG));
            put("abs", Pair.with(MMLTag.ABS_TAG, MMLTag.ABS_TAG));
            // The argument becomes the exponent of e: the open tag starts the exponent row, and
            // the power close tag ends that row and the msup.
            put("exp", Pair.with(MMLTag.EXPONENTIAL_OPEN_TAG, MMLTag.POWER_CLOSE_DEGREE_AND_POWER_TAG));
            put("power", PAIR_WITH_EMPTY_TAGS);
            put("default", PAIR_WITH_EMPTY_TAGS);
        }};
        // Script slots around a symbol, used in the order open_symbols, lower_left, upper_left,
        // lower_right, upper_right, close_symbols, each followed by plain text. The left scripts
        // nest in an mmultiscripts inside an msubsup that carries the right ones.
        createdSymbols = new HashMap<String, MMLTag>() {{
            put("open_symbols", MMLTag.OPEN_SYMBOLS_AND_OPERAND_TAG);
            put("open_lower_left", MMLTag.OPEN_LOWER_LEFT_SYMBOL_TAG);
            put("open_upper_left", MMLTag.OPEN_UPPER_LEFT_SYMBOL_TAG);
            put("open_lower_right", MMLTag.OPEN_LOWER_RIGHT_SYMBOL_TAG);
            put("open_upper_right", MMLTag.OPEN_UPPER_RIGHT_SYMBOL_TAG);
            put("close_symbols", MMLTag.CLOSE_UPPER_RIGHT_AND_SYMBOLS_TAG);
        }};
    }
    
    public static boolean isComplexFunction(String functionName) {
        return defaultFunctions.keySet().contains(functionName);
    }
    public static Map<String, MMLTag> getCreatedsymbols() {
        return createdSymbols;
    }
    /**
     * Returns null for a class with no entry, so callers must handle token types not listed above.
     */
    public static Pair<MMLTag, MMLTag> getMMLTag(Class<?> clazz) {
        return mmlPresentations.get(clazz);
    }
    public static Pair<MMLTag, MMLTag> getFunctionMMLTags(String functionName) {
        return defaultFunctions.get(functionName);
    }
    public static Pair<MMLTag, MMLTag> getMathTag() {
        return Pair.with(MMLTag.MATH_OPEN_TAG, MMLTag.MATH_CLOSE_TAG);
    }
    /**
     * For x squared: first tag, x, middle tag, 2, last tag gives an msup with x in its first row
     * and 2 in its second.
     */
    public static Triple<MMLTag, MMLTag, MMLTag> getPowerTag(){
        return Triple.of(MMLTag.POWER_OPEN_OPERAND_TAG, MMLTag.POWER_CLOSE_OPERAND_AND_OPEN_DEGREE_TAG, MMLTag.POWER_CLOSE_DEGREE_AND_POWER_TAG);
    }
    public static Triple<MMLTag, MMLTag, MMLTag> getDivideTag(){
        return Triple.of(MMLTag.DIVIDE_OPEN_NUMERATOR_TAG, MMLTag.DIVIDE_CLOSE_DIVIDER_AND_OPEN_DENOMINATOR_TAG, MMLTag.DIVIDE_CLOSE_DENOMINATOR_AND_DIVIDE_TAG);
    }
    /**
     * Emitted as operator symbol, first tag, counter set under the operator, second tag,
     * aggregated body, then the closing tag.
     */
    public static Quartet<MMLTag, MMLTag, MMLTag, MMLTag> getIndexOperationTags(){
        return Quartet.with(MMLTag.OPEN_INDEX_OPERATION_TAG, MMLTag.CLOSE_OPERATION_OPEN_COUNTER_TAG, MMLTag.CLOSE_COUNTER_OPEN_AGGREGATE_TAG, MMLTag.CLOSE_INDEX_OPERATION_TAG);
    }
    /**
     * The true branch goes after the first tag and the false branch after the second, giving a
     * left brace over a two-row table.
     */
    public static Triple<MMLTag, MMLTag, MMLTag> getStatementTags(){
        return Triple.of(MMLTag.OPEN_TRUE_STATEMENT_TAG, MMLTag.OPEN_FALSE_STATEMENT_TAG, MMLTag.CLOSE_STATEMENT_TAG);
    }

}
