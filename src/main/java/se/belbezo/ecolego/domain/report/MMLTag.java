/*
 * Holds each MathML fragment the report writer emits as a raw string, returned by toString so that
 * callers build markup by plain concatenation. Most constants are the start, middle or end of one
 * element. They are well-formed only when emitted with their partners in sequence, as in the
 * power, divide, script, index and statement groups.
 */
package se.belbezo.ecolego.domain.report;

public enum MMLTag {

    /**
     * Used where a token needs no wrapper, so its text goes out unmarked.
     */
    EMPTY(""),
    
    /**
     * Open and close an MML tag mathematic expression.
     * 
     */
    MATH_OPEN_TAG("<mml:math xmlns:mml=\"http://www.w3.org/1998/Math/MathML\" xmlns:m=\"http://schemas.openxmlformats.org/officeDocument/2006/math\">"),
    MATH_CLOSE_TAG("</mml:math>"),
    
    /**
     * These tags are for presenting a variable.
     * e.g <mml:mi>kappa</mml:mi>
     * 
     */ 
    VARIABLE_OPEN_TAG("<mml:mi>"),
    VARIABLE_CLOSE_TAG("</mml:mi>"),
    
    /**
     * These tags are for presenting an operator (+, -, *).
     * 
     */
    OPERATOR_OPEN_TAG("<mml:mo>"),
    OPERATOR_CLOSE_TAG("</mml:mo>"),
    
    /**
     * Whole elements rather than halves, so each can be emitted alone.
     */
    OPEN_BRACKET_TAG("<mml:mo>(</mml:mo>"),
        
    CLOSE_BRACKET_TAG("<mml:mo>)</mml:mo>"),
    
    NUMBER_OPEN_TAG("<mml:mn>"),
    NUMBER_CLOSE_TAG("</mml:mn>"),
    /**
     * Opens "e" raised to a power; closed by POWER_CLOSE_DEGREE_AND_POWER_TAG.
     */
    EXPONENTIAL_OPEN_TAG("<mml:msup><mml:mrow><mml:mi>e</mml:mi></mml:mrow><mml:mrow>"),
    
    POWER_OPEN_OPERAND_TAG("<mml:msup><mml:mrow>"),
    POWER_CLOSE_OPERAND_AND_OPEN_DEGREE_TAG("</mml:mrow><mml:mrow>"),
    POWER_CLOSE_DEGREE_AND_POWER_TAG("</mml:mrow></mml:msup>"),
       
    DIVIDE_OPEN_NUMERATOR_TAG("<mml:mfrac><mml:mrow>"),
    DIVIDE_CLOSE_DIVIDER_AND_OPEN_DENOMINATOR_TAG("</mml:mrow><mml:mrow>"),
    DIVIDE_CLOSE_DENOMINATOR_AND_DIVIDE_TAG("</mml:mrow></mml:mfrac>"),
    SQRT_OPEN_TAG("<mml:msqrt>"),
    SQRT_CLOSE_TAG("</mml:msqrt>"),
    ABS_TAG("<mml:mo>|</mml:mo>"),
    EQUALITY_TAG("<mml:mo>=</mml:mo>"),
    /**
     * Starts the scripted-symbol group; the text after it is the base symbol, and each following
     * slot tag closes the previous mi and opens the next.
     */
    OPEN_SYMBOLS_AND_OPERAND_TAG("<mml:msubsup><mml:mrow><mml:mmultiscripts><mml:mrow><mml:mi>"),
    OPEN_LOWER_LEFT_SYMBOL_TAG("</mml:mi></mml:mrow><mml:mprescripts/><mml:mrow><mml:mi>"),
    OPEN_UPPER_LEFT_SYMBOL_TAG("</mml:mi></mml:mrow><mml:mrow><mml:mi>"),
    
    /**
     * Closes the mmultiscripts that holds the base and the left scripts, so the right-hand scripts
     * apply to that whole group.
     */
    OPEN_LOWER_RIGHT_SYMBOL_TAG("</mml:mi></mml:mrow></mml:mmultiscripts></mml:mrow><mml:mrow><mml:mi>"),
    OPEN_UPPER_RIGHT_SYMBOL_TAG("</mml:mi></mml:mrow><mml:mrow><mml:mi>"),
    CLOSE_UPPER_RIGHT_AND_SYMBOLS_TAG("</mml:mi></mml:mrow></mml:msubsup>"),
    OPEN_INDEX_OPERATION_TAG("<mml:mrow><mml:munder><mml:mo>"),
    CLOSE_OPERATION_OPEN_COUNTER_TAG("</mml:mo><mml:mrow><mml:mi>"),
    CLOSE_COUNTER_OPEN_AGGREGATE_TAG("</mml:mi></mml:mrow></mml:munder><mml:mrow>"),
    CLOSE_INDEX_OPERATION_TAG("</mml:mrow></mml:mrow>"),
    /**
     * Only an opening brace is drawn, with no closing fence, so the table rows read as cases.
     */
    OPEN_TRUE_STATEMENT_TAG("<mml:mfenced open=\"{\" close=\"\" separators=\"|\"><mml:mrow><mml:mtable><mml:mtr><mml:mtd><mml:mrow>"),
    OPEN_FALSE_STATEMENT_TAG("</mml:mrow></mml:mtd></mml:mtr><mml:mtr><mml:mtd><mml:mrow>"),
    CLOSE_STATEMENT_TAG("</mml:mrow></mml:mtd></mml:mtr></mml:mtable></mml:mrow></mml:mfenced>"),
    /**
     * Commas and semicolons are marked as identifiers, not operators.
     */
    COMA_TAG("<mml:mi>,</mml:mi>"),
    DOT_AND_COMA_TAG("<mml:mi>;</mml:mi>"),
    /**
     * &#160; is a non-breaking space reference, so the gap survives XML whitespace handling.
     */
    STATEMENT_TAG("<mml:mi>if&#160;</mml:mi>"),
    ELSEWHERE_TAG("<mml:mi>elsewhere.</mml:mi>"),
    WHITESPACE_TAG("<mml:mi>&#160;</mml:mi>");
    

    
    /**
     * Set once for each constant by the constructor and returned unchanged.
     */
    private String tag;
        
    MMLTag(String tag){
        this.tag = tag;
    }
 
    @Override
    public String toString(){
      return tag;
    }
}
