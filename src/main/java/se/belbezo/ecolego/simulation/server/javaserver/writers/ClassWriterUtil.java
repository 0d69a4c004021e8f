/*
 * Rewrites parsed expression token lists into forms that Java code can use, and offers small
 * helpers for transfers, equations and transport connections. adjustTokensToJava is the entry
 * point. It sends any list holding conditional operators through adjustToJavaConditionOperator,
 * which turns if calls and comparisons into ?: expressions, with insertConditionalOperators adding
 * the implicit non-zero tests. It then replaces each ^ with a call to the power function.
 * Operators and the if and power functions are matched by identity with ==, so token identity
 * matters throughout.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.FunctionFactory;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransferEntry;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportEnd;
import se.belbezo.ecolego.domain.TransportSubSystem;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.parser.ParserUtil;
import se.belbezo.facilialib.domain.common.IFunction;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.parser.ConditionalOperator;
import se.belbezo.facilialib.domain.parser.DefaultOperatorSource;
import se.belbezo.facilialib.domain.parser.Operator;
import se.belbezo.facilialib.domain.parser.OperatorSource;

public class ClassWriterUtil
{
    
    public static List adjustTokensToJava(List tokens)
    {
        // Null in gives null out. The list is copied before its first change, so the caller's list
        // is never modified; an unchanged list is returned as given.
        if (tokens == null) return null;
        
        IFunction powerFunction = FunctionFactory.getInstance().getFunction("power");
        boolean copied = false;

        if (ClassWriterUtil.containsConditions(tokens))
        {
            if (!copied) tokens = new ArrayList(tokens); copied = true;
            // Wrapping makes the whole expression one group, so a top-level comparison has
            // enclosing parentheses for the rewrite to use.
            if (tokens.get(0) != OperatorSource.LEFT)
            {
                tokens.add(0, OperatorSource.LEFT);
                tokens.add(OperatorSource.RIGHT);
            }
            tokens = ClassWriterUtil.adjustToJavaConditionOperator(tokens);
        }
        
        // An operand is needed on each side, so ^ is only looked for between the first and last
        // token. The bound is reread as the list grows.
        if (tokens.size() > 2)
        {
            for (int i=1; i < tokens.size()-1; i++)
            {
                Object o = tokens.get(i);

                if (o == OperatorSource.POWER)
                {
                    int opens = 0;
                    int closes = 0;

                    if (!copied) tokens = new ArrayList(tokens); copied = true;
                    
                    // A left operand ending in ) starts at its matching (, or at the function just
                    // before it, so f(x)^2 keeps the call whole.
                    if (tokens.get(i-1) == DefaultOperatorSource.RIGHT)
                    {
                       opens = ParserUtil.findOpeningParenthesis(tokens, i-1);
                       if (opens > 0 && tokens.get(opens-1) instanceof IFunction)
                           opens = opens - 1;
                    }
                    else
                    {
                       opens = i-1;
                    }

                    // The right operand is a parenthesized group, a sign plus one token, or a
                    // single token.
                    if (tokens.get(i+1) == DefaultOperatorSource.LEFT)
                    {
                       closes = ParserUtil.findClosingParenthesis(tokens, i+2);
                    }
                    else if (tokens.get(i+1) == OperatorSource.MINUS || tokens.get(i+1) == OperatorSource.PLUS)
                    {
                       closes = i+3;
                    }
                    else
                    {
                       closes = i+2;
                    }
                    
                    // The RIGHT after the operand is added first so that opens still points at the
                    // left operand when the earlier insertions happen. Example: [a, ^, b] with
                    // opens 0 and closes 3 becomes [a, ',', b, )] and then [power, (, a, ',', b,
                    // )].
                    tokens.set(i, DefaultOperatorSource.COMMA);
                    tokens.add(closes, DefaultOperatorSource.RIGHT);
                    tokens.add(opens, powerFunction);
                    tokens.add(opens+1, DefaultOperatorSource.LEFT);
                    // The comma now sits at i+2, so with the loop increment the scan resumes past
                    // it and past the first token of the right operand.
                    i += 3;
                }
            }
        }
        
        return tokens;
    }
    
    /**
     * Works on a copy and scans from the last token back to the first. Each rewrite only inserts
     * at or after its group's opening parenthesis, so the unvisited tokens to the left keep their
     * indices. An operator inside an if condition, or the if call itself, rewrites the whole call:
     * if(c, a, b) becomes ((0 != c)?a:b). Any other comparison group becomes a number, ((c)?1:0),
     * or guards a following product, ((c)?x:0).
     */
    public static List adjustToJavaConditionOperator(List tokens)
    {
        IFunction ifFunction = FunctionFactory.getInstance().getFunction("if");
        tokens = new ArrayList(tokens);
        
        if (tokens.size() > 2)
        {
            for (int i=tokens.size()-1; i >= 0; i--)
            {
                Object o = tokens.get(i);
                
                if (o instanceof ConditionalOperator || o == ifFunction)
                {
                    int opens, closes, end;
                    // For the if function itself, step onto its opening parenthesis so the walk
                    // below finds the if just to its left.
                    if (o == ifFunction) i++;
                    boolean isIf = true;
                    
                    // Check if enclosing if
                    int x = i;
                    // Walks left, jumping over complete parenthesized groups. The operator belongs
                    // to an if condition only if no argument comma is passed and every open
                    // parenthesis passed is preceded by AND, OR or if. Reaching the first token
                    // without meeting an if means it does not.
                    for (; x >= 0 && isIf; x--)
                    {
                        Object xo = tokens.get(x);
                        if (xo == OperatorSource.RIGHT)
                        {
                            x = ParserUtil.findOpeningParenthesis(tokens, x);
                            continue;
                        }
                        if (xo != ifFunction)
                        {
                            if (x == 0)
                                isIf = false;
                            else
                            {
                                if (xo == OperatorSource.LEFT)
                                {
                                    Object t = tokens.get(x-1);
                                    if (t != OperatorSource.AND && t != OperatorSource.OR && t != ifFunction)
                                        isIf = false;
                                }
                                else if (xo == OperatorSource.COMMA)
                                    isIf = false;
                            }
                            continue;
                        }
                        
                        // x now points at the enclosing if function
                        break;
                    }
                    if (x < 0) isIf = false;
                    if (isIf)
                    {
                        opens = x + 1;
                        closes = ParserUtil.findClosingParenthesis(tokens, opens + 1);
                        // The if token itself becomes an opening parenthesis, so it and the call's
                        // own parentheses enclose the whole ?: expression.
                        tokens.set(opens - 1, OperatorSource.LEFT);
                        
                        // Find matching comma
                        int comma = opens;
                        x = opens + 1;
                        for (int parenthesisCount = 0; x < closes; x++)
                        {
                            Object t = tokens.get(x);
                            if (t == OperatorSource.LEFT)
                                parenthesisCount++;
                            else if (t == OperatorSource.RIGHT)
                                parenthesisCount--;
                            else if (t == OperatorSource.COMMA && parenthesisCount == 0)
                            {
                                comma = x;
                                break;
                            }
                        }
                        int conditionEnd = comma - 1;
                        // The first top-level comma ends the condition; it becomes ) followed by
                        // ?.
                        tokens.set(comma++, OperatorSource.RIGHT);
                        tokens.add(comma++, OperatorSource.QUESTION);
                        // The returned end minus the old end counts the tokens inserted into the
                        // condition, which shifts closes and x by the same amount.
                        int inserted = ClassWriterUtil.insertConditionalOperators(tokens,opens+1,conditionEnd) - conditionEnd;
                        closes += inserted;
                        x += inserted + 1;
                        
                        // Find matching comma
                        boolean foundComma = false;
                        for (int parenthesisCount = 0; x < closes; x++)
                        {
                            Object t = tokens.get(x);
                            if (t == OperatorSource.LEFT)
                                parenthesisCount++;
                            else if (t == OperatorSource.RIGHT)
                                parenthesisCount--;
                            else if (t == OperatorSource.COMMA && parenthesisCount == 0)
                            {
                                tokens.set(x, OperatorSource.COLON);
                                foundComma = true;
                                break;
                            }
                        }
                        
                        // A two-argument if gets : 0 before its closing parenthesis, so if(a>b, x)
                        // becomes ((a>b)?x:0).
                        if (!foundComma)
                        {
                            tokens.add(closes, 0D);
                            tokens.add(closes, OperatorSource.COLON);
                        }
                        
                        // Resuming at opens skips the other conditional operators in this if,
                        // which the rewrite has already covered.
                        i = opens;
                    }
                    else
                    {
                        closes = ParserUtil.findClosingParenthesis(tokens, i);
                        opens = ParserUtil.findOpeningParenthesis(tokens, i);

                        // With no enclosing parenthesis, the whole list is wrapped and becomes the
                        // group.
                        if (closes == -1)
                        {
                            tokens.add(0,OperatorSource.LEFT);
                            tokens.add(OperatorSource.RIGHT);
                            closes = tokens.size();
                            opens = 0;
                        }
                        
                        // A comparison that is one argument of a call gets parentheses around
                        // that argument alone, which then serve as the group.
                        int start = opens, stop = closes - 1;
                        for (int c = opens + 1, depth = 0; c < closes - 1; c++)
                        {
                            Object t = tokens.get(c);
                            if (t == OperatorSource.LEFT)
                                depth++;
                            else if (t == OperatorSource.RIGHT)
                                depth--;
                            else if (t == OperatorSource.COMMA && depth == 0 && c < i)
                                start = c;
                            else if (t == OperatorSource.COMMA && depth == 0 && stop == closes - 1)
                                stop = c;
                        }
                        if (start != opens || stop != closes - 1)
                        {
                            tokens.add(stop, OperatorSource.RIGHT);
                            tokens.add(start + 1, OperatorSource.LEFT);
                            opens = start + 1;
                            closes = stop + 2;
                        }
                        
                        // conditional operator checks for mult just after paranthesis
                        if (tokens.size() <= closes+1 || !tokens.get(closes).equals(OperatorSource.MULT))
                        {
                            tokens.add(closes, OperatorSource.RIGHT);
                            tokens.add(closes, OperatorSource.QUESTION);
                            tokens.add(closes + 1, 1D);
                            tokens.add(closes + 2, OperatorSource.COLON);
                            tokens.add(closes + 3, 0D);
                        }
                        else
                        {
                            // After a *, the factor becomes the true branch. It may have a leading
                            // operator and may be a parenthesized group or a function call. So
                            // (a>b)*x turns into ((a>b)?x:0).
                            end = closes + 1;
                            if (tokens.get(end) instanceof Operator)
                                end++;

                            if (tokens.get(end) == OperatorSource.LEFT)
                                end = ParserUtil.findClosingParenthesis(tokens, end+1) - 1;
                            else if(tokens.get(end) instanceof IFunction && tokens.size() > (end+1) && tokens.get(end+1) == OperatorSource.LEFT)
                                end = ParserUtil.findClosingParenthesis(tokens, end+2) - 1;

                            // Both adds at end+1 leave COLON before RIGHT, and 0 then goes between
                            // them.
                            tokens.add(end+1,OperatorSource.RIGHT);
            
                            tokens.add(end+1, OperatorSource.COLON);
            
                            tokens.add(end+2, 0D);
                            tokens.set(closes, OperatorSource.QUESTION);
                        }
                        tokens.add(opens, OperatorSource.LEFT);
                        // As in the if case, the scan continues to the left of this group and
                        // skips the other operators inside it.
                        i = opens;
                    }
                }
            }
        }
        return tokens;
    }
    
    /**
     * Gives an explicit 0 != test to each condition part that lacks a comparison, so a number can
     * act as a boolean in Java. It scans back from conditionEnd so that insertions never move
     * unvisited tokens, and it returns the end moved by two per insertion. Example: a>b && c
     * becomes a>b && 0 != c, and a || b>c becomes 0 != a || b>c.
     */
    private static int insertConditionalOperators(List tokens, int conditionBegin, int conditionEnd)
    {
        boolean searchingForCondition = true;
        boolean searchingForLogicalOperator = false;
        
        for (int c=conditionEnd; c >= conditionBegin; c--)
        {
            Object o = tokens.get(c);
            if (o instanceof ConditionalOperator)
            {
                if (o == OperatorSource.AND || o == OperatorSource.OR)
                {
                    if (searchingForCondition)
                    {
                        tokens.add(c+1, 0D);
                        tokens.add(c+2, OperatorSource.NOT_EQUAL);
                        conditionEnd += 2;
                    }
                    searchingForCondition = true;
                    searchingForLogicalOperator = false;
                }
                else
                {
                    searchingForCondition = false;
                    searchingForLogicalOperator = true;
                }
            }
            else if (c == conditionBegin && searchingForCondition)
            {
                tokens.add(c, 0D);
                tokens.add(c+1, OperatorSource.NOT_EQUAL);
                conditionEnd += 2;            
            }
        }
        return conditionEnd;
    }
    
    private static boolean containsConditions(List tokens)
    {
        // A list of two tokens or fewer counts as having no conditions.
        if (tokens.size() > 2)
        {
            for (int i=0; i < tokens.size(); i++)
            {
                Object o = tokens.get(i);
                if (o instanceof ConditionalOperator)
                    return true;
            }
        }
        return false;
    }
    
    /**
     * Returns true as soon as one non-null entry has a transfer event; a transfer with no entries
     * gives false.
     */
    public final static boolean isDiscreteSomewhere(Transfer transfer)
    {
        for (TransferEntry entry : transfer)
        {
            if (entry != null && entry.getTransferEvent() != null)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the token lists of the non-null, non-empty equations with +, in argument order and
     * with no added parentheses. If none contribute, the result is the single token 0. Example:
     * [a], null and [b, *, c] give [a, +, b, *, c].
     */
    public static Equation combineEquations(Equation... equations)
    {
        Equation diffEquation = new Equation("");
        List tokens = new ArrayList();
        boolean addPlus = false;
        
        for (int i=0; i < equations.length; i++)
        {
            Equation e = equations[i];
            if (e != null && e.getTokens() != null && e.getTokens().size() > 0)
            {
                if (addPlus)
                {
                    tokens.add(OperatorSource.PLUS);
                }
                addPlus = true;
                tokens.addAll(e.getTokens());
            }
        }
        if (tokens.size() == 0) tokens.add(0D);
        diffEquation.setTokens(tokens);
        
        return diffEquation;
    }

    /**
     * Drops each connection that runs directly between begin and end, in either direction,
     * comparing by identity. The collection is changed in place through its iterator, so it must
     * support removal.
     */
    public static <T extends IConnection> void removeInternalConnections(TransportBegin begin, TransportEnd end, Collection<T> tcin)
    {
        for (Iterator<T> i = tcin.iterator(); i.hasNext();)
        {
            IConnection con = i.next();
            if (con.getSource() == begin && con.getTarget() == end)
                i.remove();
            else if (con.getSource() == end && con.getTarget() == begin)
                i.remove();
    }

    }

    /**
     * The converse of removeInternalConnections: it keeps only the connections between begin and
     * end, either way round, and removes all others in place.
     */
    public static <T extends IConnection> void removeExternalConnections(TransportBegin begin, TransportEnd end, Collection<T> tcin)
    {
        for (Iterator<T> i = tcin.iterator(); i.hasNext();)
        {
            IConnection con = i.next();
            if (con.getSource() == begin && con.getTarget() == end)
                continue;
            else if (con.getSource() == end && con.getTarget() == begin)
                continue;
            else
              i.remove();
        }
    }

    /**
     * True only when the transfer's target lies in the same subsystem object as the transfer and
     * that subsystem is a TransportSubSystem.
     */
    public static boolean isInternal(Transfer t)
    {
        ISubSystem s = t.getSubSystem();
        if (t.getTarget().getSubSystem() == s)
        {
            if (s instanceof TransportSubSystem)
                return true;
        }
        return false;
    }

}
