/*
 * Turns parsed formula tokens into MathML markup strings for reports. getListOfSimplifyTokens
 * folds a flat token stream into nested lists using two parallel stacks, one of token lists and
 * one of function names, and renders each closed call or bracket group as a markup string.
 * createMML then renders a token list: divide and power operators are merged with their neighbours
 * into fraction and power containers, and every other token is wrapped in the open and close tags
 * that MMLFactory returns for its class. Other helpers render compartment and transfer names with
 * indices as multi-script symbols, doubles in plain or power-of-ten form, conditional statements,
 * time derivatives, index operations and aggregate lists. Every method is static, and each call
 * keeps its stacks in local variables.
 */
package se.belbezo.ecolego.domain.report;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;
import org.javatuples.Quartet;

import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.ui.workbench.views.info.InformationTextGenerator;
import se.belbezo.facilialib.domain.common.DefaultFunction;
import se.belbezo.facilialib.domain.common.DefaultSymbol;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.facilialib.domain.common.ISymbol.ELocation;
import se.belbezo.facilialib.domain.parser.ConditionalOperator;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.parser.Operator;
import se.belbezo.facilialib.domain.parser.OperatorSource;
import se.belbezo.facilialib.util.HTMLUtil;

/**
 * Wrapper for the MathML
 * 
 */
public class MMLWrapper {

	/**
	 * Opening Word paragraph element for an equation block, with fixed attribute values;
	 * CLOSE_EQUATION_OMML_TAG closes it.
	 */
	public static final String OPEN_EQUATION_OMML_TAG = "<w:p w:rsidRDefault=\"005A6A79\" w:rsidR=\"005A6A79\">";

	public static final String CLOSE_EQUATION_OMML_TAG = "</w:p>";

	/**
	 * tokenStacks holds one list per open bracket level, and functions holds the name that owns
	 * each level. A ")" collapses the top list into a single markup string and adds that string to
	 * the list below it, so finished calls end up as plain strings in their parent level.
	 */
	public static List<Object> getListOfSimplifyTokens(List<Object> tokens) {
		Deque<List<Object>> tokenStacks = new ArrayDeque<>();
		// The root list collects top-level tokens and is the one returned at the end.
		tokenStacks.push(new ArrayList<>());
		Deque<String> functions = new ArrayDeque<>();
		for (Object token : tokens) {
			if (token instanceof DefaultFunction) {
				// A function that takes no parameters has no bracket of its own, so it is emitted
				// directly as a variable.
				if (((DefaultFunction) token).getMetadata().getNumberOfParameters() == 0) {
					tokenStacks.peek().add(MMLTag.VARIABLE_OPEN_TAG.toString() + token + MMLTag.VARIABLE_CLOSE_TAG.toString());
				} else {
					String tokenName = ((DefaultFunction) token).getName();
					checkStatementForNesting(tokenStacks, functions, tokenName);
					functions.push(tokenName);
				}
			} else if (token.toString().equals("(")) {
				tokenStacks.push(new ArrayList<>());
				// After a named function, its "(" leaves exactly one more list than function
				// names. A bare "(" leaves two more, so "default" is pushed to keep both stacks
				// paired. Example: from the start, "(" gives 2 lists and 0 names, so "default" is
				// pushed.
				if (tokenStacks.size() - functions.size() != 1) {
					functions.push("default");
				}
			} else if (token.toString().equals(")")) {
				wrapTokensInsideFunction(tokenStacks, functions);
			} else if (token.toString().equals(",")) {
				// A comma either becomes a separator or, inside if, starts the next branch list.
				checkTokenForFunction(tokenStacks, functions);
			} else {
				tokenStacks.peek().add(token);
			}
		}
		// When the brackets balance, only the root list is left at this point.
		return tokenStacks.pop();
	}

	/**
	 * Inside power(a, b) the comma becomes the power operator, so createMML later merges a and b.
	 * Inside if or a statement branch, the finished argument is collapsed to markup and a new list
	 * opens under a "statement" marker. Any other function gets a literal comma operator.
	 */
	private static void checkTokenForFunction(Deque<List<Object>> tokenStacks, Deque<String> functions) {
		if (functions.peek().equals("power")) {
			tokenStacks.peek().add(OperatorSource.POWER);
		} else if (!functions.peek().equals("if") && !functions.peek().equals("statement")) {
			tokenStacks.peek().add(MMLTag.OPERATOR_OPEN_TAG + "," + MMLTag.OPERATOR_CLOSE_TAG);
		} else {
			replaceTokenInStackWithWrappedToken(tokenStacks);
			tokenStacks.push(new ArrayList<>());
			functions.push("statement");
		}
	}

	/**
	 * If the same function name is already on top, the list that was opened for it is dropped
	 * before the new call is pushed.
	 */
	private static void checkStatementForNesting(Deque<List<Object>> tokenStacks, Deque<String> functions, String tokenName) {
		if (!functions.isEmpty() && functions.peek().equals(tokenName)) {
			tokenStacks.pop();
		}
	}

	/**
	 * Called on ")". It pops the names up to the owning function, rendering either a conditional
	 * or a bracketed call into the enclosing list.
	 */
	private static void wrapTokensInsideFunction(Deque<List<Object>> tokenStacks, Deque<String> functions) {
		String function;
		// Each argument after the first in an if pushed a "statement" marker, so all of those
		// markers are popped first to reach the if itself.
		for (function = functions.pop(); function.equals("statement"); function = functions.pop());

		if (function.equals("if")) {
			replaceTokenInStackWithWrappedToken(tokenStacks);
			// A stack of exactly three lists over an empty bottom list means only the condition
			// and one branch exist. An empty list is pushed so that the false branch falls back to
			// 0.0.
			if (tokenStacks.size() == 3 && tokenStacks.getLast().isEmpty()) {
				tokenStacks.push(new ArrayList<>());
			}
			Object falseToken = tokenStacks.peek().isEmpty() ? "<mml:mi>0.0</mml:mi>" : tokenStacks.peek().get(0);
			tokenStacks.pop();
			// The pops run from the top down: the false branch first, then the true branch, then
			// the condition. That gives Triple(false, true, condition).
			String statementMML = getMMLWrappedStatement(Triple.of(falseToken, tokenStacks.pop().get(0), tokenStacks.pop().get(0)));
			// When the enclosing function is also an if, a fresh list receives this result.
			if (!functions.isEmpty() && functions.peek().equals("if")) {
				tokenStacks.push(new ArrayList<>());
			}
			tokenStacks.peek().add(statementMML);
		} else {
			// The opening wrapper, the rendered arguments and the closing wrapper are joined. For
			// a function that MMLFactory does not mark as complex, such as f(x), this gives the
			// name as a variable, then an open bracket, x and a close bracket.
			String intermediateToken = getTokenWithFunctionWraper("", function) + createMML(tokenStacks.pop());
			tokenStacks.peek().add(function.isEmpty() ? intermediateToken : getTokenWithFunctionWraper(intermediateToken, function));
		}
	}

	/**
	 * Collapses the top list in place into one markup string, so each if argument occupies index 0
	 * of its own list.
	 */
	private static void replaceTokenInStackWithWrappedToken(Deque<List<Object>> tokenStacks) {
		String mml = createMML(tokenStacks.peek());
		tokenStacks.peek().clear();
		tokenStacks.peek().add(mml);
	}

	/**
	 * The output is laid out as: the true value and a comma, then the false value and a comma,
	 * then, after a whitespace tag and the statement tag, the condition, followed by the elsewhere
	 * tag. The opening tag is reused with its "{" removed for the second part.
	 */
	private static String getMMLWrappedStatement(Triple<Object, Object, Object> statementEquations) {
		StringBuilder sb = new StringBuilder();
		Triple<MMLTag, MMLTag, MMLTag> statementTags = MMLFactory.getStatementTags();

		sb.append(statementTags.getLeft()).append(statementEquations.getMiddle()).append(MMLTag.COMA_TAG).append(statementTags.getMiddle())
				.append(statementEquations.getLeft()).append(MMLTag.COMA_TAG).append(statementTags.getRight()).append(MMLTag.WHITESPACE_TAG)
				.append(statementTags.getLeft().toString().replaceAll("\\{", "")).append(MMLTag.STATEMENT_TAG).append(statementEquations.getRight())
				.append(MMLTag.DOT_AND_COMA_TAG).append(statementTags.getMiddle()).append(MMLTag.ELSEWHERE_TAG).append(statementTags.getRight());

		return sb.toString();
	}

	/**
	 * Returns the closing half of a function wrapper. An empty intermediateToken instead returns
	 * the opening half from functionWraper.
	 */
	private static String getTokenWithFunctionWraper(String intermediateToken, String functionName) {
		if (intermediateToken.isEmpty()) {
			return functionWraper(functionName);
		}

		// A complex function is closed by its factory close tag (getValue1). When the factory
		// marks "default" as complex, it gets a plain close bracket instead.
		if (MMLFactory.isComplexFunction(functionName)) {
			MMLTag functionTag = MMLFactory.getFunctionMMLTags(functionName).getValue1();
			if (functionName.equals("default")) {
				return intermediateToken + MMLTag.CLOSE_BRACKET_TAG.toString();
			} else {
				return intermediateToken + functionTag;
			}
		} else {
			return intermediateToken + MMLTag.CLOSE_BRACKET_TAG;
		}
	}

	private static String functionWraper(String functionName) {

		// For a complex function this is its factory open tag (getValue0), or a plain open bracket
		// for "default". Any other name is printed as a variable followed by an open bracket.
		if (MMLFactory.isComplexFunction(functionName)) {
			MMLTag functionTag = MMLFactory.getFunctionMMLTags(functionName).getValue0();
			if (functionName.equals("default")) {
				return MMLTag.OPEN_BRACKET_TAG.toString();
			} else {
				return functionTag.toString();
			}
		} else {
			return MMLTag.VARIABLE_OPEN_TAG + functionName + MMLTag.VARIABLE_CLOSE_TAG + MMLTag.OPEN_BRACKET_TAG;
		}
	}

	/**
	 * Returns the MathML container for given tokens. This container is
	 * identical to equation token in MathML.
	 * 
	 * @param tokens
	 *            - tokens for creating the container.
	 * @return MathML container as an {@code String}.
	 */
	public static String createMML(List<Object> tokens) {
		StringBuilder sb = new StringBuilder();
		List<Integer> specialOperatorPositions = getSpecialOperatorsPositions(tokens);

		if (!specialOperatorPositions.isEmpty()) {
			// The special operators are merged first, so the loop below sees each fraction or
			// power as a single token.
			tokens = createTokensFromSpecialOperatorEquations(tokens, specialOperatorPositions);
		}

		for (Object token : tokens) {
			sb.append(getMMLContainerForToken(token));
		}
		return sb.toString();
	}

	/**
	 * Transforms the tokens to their container representatives. In the case of
	 * special operators (i.e. divide and power operators), a special container
	 * is applied with all required tags.
	 * 
	 * @param tokens
	 *            - tokens for transformation.
	 * @param specialOperatorPositions
	 *            - positions of all special operators (insides tokens).
	 * @return list of transformed tokens as {@code List<Object>}.
	 */
	private static List<Object> createTokensFromSpecialOperatorEquations(List<Object> tokens, List<Integer> specialOperatorPositions) {

		List<Object> updatedTokens = new ArrayList<Object>();
		for (int i = 0; i < tokens.size(); i++) {
			Object currentToken = tokens.get(i);

			if (isSpecialOperator(specialOperatorPositions, i)) {
				String tokenOperator = currentToken.toString();
				Triple<MMLTag, MMLTag, MMLTag> specialOpetarorTags = null;
				if (tokenOperator.equals("/")) {
					specialOpetarorTags = MMLFactory.getDivideTag();
				} else if (tokenOperator.equals("^")) {
					specialOpetarorTags = MMLFactory.getPowerTag();
				}

				// The left operand is the last entry already rebuilt, not the raw previous token.
				// Chains therefore group strictly left to right, with no precedence. Example: a /
				// b ^ c becomes the power of (a/b) with exponent c.
				int newTokenPosition = updatedTokens.size() - 1;
				Object dividend = updatedTokens.get(newTokenPosition);
				// Each special operator needs a token after it; that token is taken as the right
				// operand.
				Object divisor = tokens.get(i + 1);
				Pair<Object, Object> equationValues = Pair.of(dividend, divisor);
				updatedTokens.remove(newTokenPosition);
				updatedTokens.add(newTokenPosition, getMMLContainerForSpecialOperator(equationValues, specialOpetarorTags));
				// The right operand has already been consumed, so it is skipped.
				i++;
			} else {
				updatedTokens.add(currentToken);
			}
		}
		return updatedTokens;
	}

	/**
	 * Returns the MathML container for given compartment / transfer / index
	 * block. This container is identical to variable with indices.
	 * 
	 * @param block
	 *            - compartment or transfer block to retrieve in container
	 * @param subSystemIndices
	 *            - indices values of given compartment or transfer.
	 * @return MathML inventory container as an {@code String}.
	 */
	public static String getMMLContainerForInventory(IDataObject block, Object... subSystemIndices) {
		// When no symbol is to be auto-created, the plain name is shown with underscores replaced
		// by non-breaking spaces.
		String name = block.getName();
		if (!InformationTextGenerator.shouldAutoCreateSymbol(block))
			return getMMLContainerForCompartmentAndTransferNames(name.replaceAll("_", "&#160;"));

		ISymbol symbol = block.getSymbol();
		StringBuilder index = new StringBuilder();
		// When a symbol exists, the subsystem indices are joined with no separator. Example: i and
		// j give "ij".
		IntStream.range(0, subSystemIndices.length).forEach(i -> index.append(subSystemIndices[i]));
		List<String> indices = new ArrayList<>();
		// Without a symbol, the index is rebuilt from the name parts after the first plus the
		// subsystem indices, separated by ", ". Example: C_soil with index 1 gives base C and
		// index "soil, 1".
		if (symbol == null) {
			index.delete(0, index.length());
			indices.addAll(Arrays.asList(name.split("_")));
			IntStream.range(0, subSystemIndices.length).forEach(i -> indices.add(subSystemIndices[i].toString()));
			for (int i = 1; i < indices.size(); i++)
				index.append(indices.get(i) + (i == indices.size() - 1 ? "" : ", "));
			// A name with no underscore and no indices has no index to show, so only the bare name
			// is emitted as a variable.
			if (index.toString().isEmpty())
				return MMLTag.VARIABLE_OPEN_TAG + indices.get(0) + MMLTag.VARIABLE_CLOSE_TAG;

			symbol = new DefaultSymbol();
		}
		// The part of the name before the first underscore is the base. A symbol with no positions
		// set makes every slot fall back to the defaults.
		return wrapSymbolWithMMLTags(name.split("_")[0], symbol, index.toString());
	}

	/**
	 * Emits the base symbol and then four script slots. Each slot is filled from the symbol or,
	 * when empty, with a non-breaking space.
	 */
	private static String wrapSymbolWithMMLTags(String indexlessName, ISymbol symbol, String index) {

		String defaultSymbol = "&#160;";
		String intermediateSymbol = "";

		StringBuilder sb = new StringBuilder();

		Map<String, MMLTag> createdSymbols = MMLFactory.getCreatedsymbols();
		// The keys 0 to 3 fix the order in which the slots are written: lower left, upper left,
		// lower right, upper right. The tags returned by getCreatedsymbols are appended in that
		// order.
		Map<Integer, Pair<String, ELocation>> locations = new HashMap<Integer, Pair<String, ELocation>>() {
			{
				put(0, Pair.of("open_lower_left", ELocation.LOWER_LEFT));
				put(1, Pair.of("open_upper_left", ELocation.UPPER_LEFT));
				put(2, Pair.of("open_lower_right", ELocation.LOWER_RIGHT));
				put(3, Pair.of("open_upper_right", ELocation.UPPER_RIGHT));
			}
		};
		// The CENTER symbol, when set, replaces the name as the base.
		intermediateSymbol = symbol.get(ELocation.CENTER) != null ? symbol.get(ELocation.CENTER) : indexlessName;
		sb.append(createdSymbols.get("open_symbols")).append(intermediateSymbol);
		for (int i = 0; i < locations.size(); i++) {
			String location = locations.get(i).getLeft();
			String symbolOnLocation = symbol.get(locations.get(i).getRight());
			// The index goes into the lower-right slot. It follows the symbol's own subscript
			// after a comma and a space when both exist. Example: subscript x and index 1 give x,
			// then a comma, then 1.
			if (i == 2)
				symbolOnLocation = (symbolOnLocation != null ? symbolOnLocation + (index.isEmpty() ? "" : MMLTag.COMA_TAG + "&#160;") : "&#160;") + index;
			intermediateSymbol = symbolOnLocation != null ? symbolOnLocation : "&#160;";
			// Any spaces in the slot text become non-breaking spaces.
			sb.append(createdSymbols.get(location)).append(intermediateSymbol.replaceAll(" ", "&#160;"));
		}
		sb.append(createdSymbols.get("close_symbols"));
		return sb.toString();
	}

	/**
	 * Returns the positions of all special operators (i.e. divide and power
	 * operators).
	 * 
	 * @param tokens
	 *            - tokens for searching.
	 * @return positions of all special operators as {@code List<Integer>}.
	 */
	private static List<Integer> getSpecialOperatorsPositions(List<Object> tokens) {
		// Only Operator tokens named "^" or "/" count; any other token type is never treated as
		// special.
		return IntStream.range(0, tokens.size()).boxed()
				.filter(i -> (tokens.get(i) instanceof Operator) && (((Operator) tokens.get(i)).getName().equals("^") || (((Operator) tokens.get(i)).getName().equals("/"))))
				.collect(Collectors.toList());
	}

	/**
	 * Returns the MathML container for given token and its value.
	 * 
	 * @param token
	 *            - symbol item for which MathML container is created.
	 * @return an MML container for given token as as {@code String}.
	 */
	public static String getMMLContainerForToken(Object token) {
		StringBuilder sb = new StringBuilder();

		// Inventory references are rendered as indexed symbols rather than through the class-keyed
		// tags.
		if (token instanceof InventoryReference) {
			return getMMLContainerForInventory(((InventoryReference) token).getInventory(), ((InventoryReference) token).getIndices());
		}

		// The open and close tags are looked up by the token's runtime class, so each token class
		// used needs an entry in MMLFactory.
		sb.append(MMLFactory.getMMLTag(token.getClass()).getValue0());
		sb.append(getTokenValue(token));
		sb.append(MMLFactory.getMMLTag(token.getClass()).getValue1());

		return sb.toString();
	}

	/**
	 * Returns the {@link String} for token, which represents value of
	 * compartment or transfer name.
	 * 
	 * @param token
	 *            - named token for which MathML container is created.
	 * @return an MML container for token associated with compartment or
	 *         transfer name as as {@code String}.
	 */
	private static String getMMLContainerForCompartmentAndTransferNames(Object token) {
		return MMLTag.VARIABLE_OPEN_TAG + token.toString() + MMLTag.VARIABLE_CLOSE_TAG;
	}

	/**
	 * Check if the token is the special operator by it's position.
	 * 
	 * @param specialOperatorPositions
	 *            - list of positions of all special operators.
	 * @param currentPosition
	 *            - current position of token for validation.
	 * @return {@code true} if the token is special operator and {@code false}
	 *         otherwise.
	 */
	private static boolean isSpecialOperator(List<Integer> specialOperatorPositions, int currentPosition) {
		// Returns true when currentPosition appears anywhere in the position list.
		return specialOperatorPositions.stream().filter(pos -> pos.equals(currentPosition)).findFirst().isPresent();
	}

	/**
	 * Returns the MathML container for given special operator (i.e. divide or
	 * power).
	 * 
	 * @param equationValues
	 *            - values of special operator equation (on the left and right
	 *            side)
	 * @param specialOperatorsTags
	 *            - the MathML tags of special operator.
	 * @return MathML special container as an {@code String}.
	 */
	private static String getMMLContainerForSpecialOperator(Pair<Object, Object> equationValues, Triple<MMLTag, MMLTag, MMLTag> specialOperatorsTags) {

		StringBuilder sb = new StringBuilder();

		Object firstToken = getTokenWithoutBrackets(equationValues.getLeft());
		Object secondToken = getTokenWithoutBrackets(equationValues.getRight());

		sb.append(specialOperatorsTags.getLeft());
		sb.append(getMMLContainerForToken(firstToken));
		sb.append(specialOperatorsTags.getMiddle());
		sb.append(getMMLContainerForToken(secondToken));
		sb.append(specialOperatorsTags.getRight());

		return sb.toString();
	}

	/**
	 * Removes the brackets around token.
	 * 
	 * @param token
	 *            - token for removing the brackets.
	 * @return the token without brackets.
	 */
	private static Object getTokenWithoutBrackets(Object token) {
		if (surroundedWithBrackets(token)) {
			StringBuilder tokenWithoutBrackets = new StringBuilder();
			tokenWithoutBrackets.append(token.toString());
			int tokenLength = token.toString().length();
			// The end is removed before the start, so the index taken from the original length
			// still points to the end. The check before this branch guarantees both ends are
			// bracket tags.
			int bracketTagLength = 18;
			tokenWithoutBrackets.replace(tokenLength - bracketTagLength, tokenLength, "").replace(0, bracketTagLength, "");
			return tokenWithoutBrackets.toString();
		} else {
			return token;
		}
	}

	/**
	 * Validates if the token is surrounded with brackets.
	 * 
	 * @param token
	 *            - token for validation.
	 * @return {@code true} if the token is surrounded with brackets and {@code
	 * false} otherwise.
	 */
	private static boolean surroundedWithBrackets(Object token) {
		// Only already-rendered strings can carry bracket tags; any other token is returned
		// unchanged.
		if (!(token instanceof String)) {
			return false;
		}

		if (((String) token).startsWith(MMLTag.OPEN_BRACKET_TAG.toString()) && ((String) token).endsWith(MMLTag.CLOSE_BRACKET_TAG.toString())) {
			return true;
		}
		return false;
	}

	private static String getTokenValue(Object token) {
		StringBuilder sb = new StringBuilder();

		// Conditional operator text goes through HTMLUtil.quoteCharacters before it is embedded in
		// markup.
		if (token instanceof ConditionalOperator) {
			return HTMLUtil.quoteCharacters(token.toString());
		} else if (token instanceof Double) {
			return getMathPresentationOfDouble(token.toString());
		} else {
			return sb.append(token).toString();
		}
	}

	private static String getMathPresentationOfDouble(String token) {
		// Double.toString uses E notation only for very large or very small magnitudes; other
		// values are split at the decimal point.
		if (!token.contains("E")) {
			String[] fullNumber = token.split("\\.");
			// A fraction part of exactly "0" is dropped. Example: "3.0" becomes 3, while "3.25" is
			// kept as is.
			return MMLTag.NUMBER_OPEN_TAG + (fullNumber[1].length() == 1 && fullNumber[1].equals("0") ? fullNumber[0] : token) + MMLTag.NUMBER_CLOSE_TAG;
		} else {
			return getMathPresentationOfExponentialDouble(token);
		}
	}

	/**
	 * Splits the text at "E" into a mantissa and an exponent and renders mantissa, operator, then
	 * 10 raised to the exponent. Example: "1.5E-4" gives 1.5, the operator, and 10 to the power
	 * -4. The mantissa is not trimmed, so "1.0E10" keeps 1.0.
	 */
	private static String getMathPresentationOfExponentialDouble(String token) {
		StringBuilder sb = new StringBuilder();
		String numberOpenTag = MMLTag.NUMBER_OPEN_TAG.toString();
		String numberCloseTag = MMLTag.NUMBER_CLOSE_TAG.toString();
		Triple<MMLTag, MMLTag, MMLTag> specialOperatorsTags = MMLFactory.getPowerTag();

		String[] fullNumber = token.split("E");

		sb.append(numberOpenTag).append(fullNumber[0]).append(numberCloseTag).append(MMLTag.OPERATOR_OPEN_TAG).append("&#x22C5;")
				.append(MMLTag.OPERATOR_CLOSE_TAG);
		sb.append(specialOperatorsTags.getLeft());
		sb.append(numberOpenTag).append(10).append(numberCloseTag);
		sb.append(specialOperatorsTags.getMiddle());
		sb.append(numberOpenTag).append(fullNumber[1]).append(numberCloseTag);
		sb.append(specialOperatorsTags.getRight());

		return sb.toString();
	}

	/**
	 * Builds the fraction d over dt, with the token rendered between the d and the fraction bar.
	 */
	public static String wrapTokenWithDifferentialEquationTags(Object token) {
		StringBuilder sb = new StringBuilder();
		Triple<MMLTag, MMLTag, MMLTag> differentialFunctionTags = MMLFactory.getDivideTag();

		sb.append(differentialFunctionTags.getLeft() + "<mml:mi>d</mml:mi>" + getMMLContainerForToken(token) + differentialFunctionTags.getMiddle()
				+ "<mml:mi>dt</mml:mi>" + differentialFunctionTags.getRight());

		return sb.toString();
	}

	/**
	 * Returns the opening markup (operation sign, then index) and, separately, the closing tag,
	 * for the caller to place around the operand. SUM and PRODUCT use Unicode n-ary signs; MAX,
	 * MIN and MEAN use their words.
	 */
	public static Pair<String, String> getMMLTokenForOperation(String operation, String index) {
		Quartet<MMLTag, MMLTag, MMLTag, MMLTag> indexOperationTags = MMLFactory.getIndexOperationTags();
		StringBuilder sb = new StringBuilder();
		Map<String, String> operationValues = new HashMap<String, String>() {
			{
				put(IndexOperation.Operation.SUM.toString(), "\u2211");
				put(IndexOperation.Operation.MAX.toString(), "max");
				put(IndexOperation.Operation.MIN.toString(), "min");
				put(IndexOperation.Operation.MEAN.toString(), "mean");
				put(IndexOperation.Operation.PRODUCT.toString(), "\u220F");
			}
		};

		sb.append(indexOperationTags.getValue0()).append(operationValues.get(operation)).append(indexOperationTags.getValue1()).append(index)
				.append(indexOperationTags.getValue2());
		return Pair.of(sb.toString(), indexOperationTags.getValue3().toString());
	}

	/**
	 * Renders the tokens as variables inside brackets, separated by a comma and whitespace.
	 * Example: a, b, c gives (a, b, c). The list must not be empty, because the last token is read
	 * first.
	 */
	public static String getMMLContainerForAggregateTokens(List<Object> tokens) {
		String openVariablleTag = MMLTag.VARIABLE_OPEN_TAG.toString();
		String closeVariablleTag = MMLTag.VARIABLE_CLOSE_TAG.toString();
		String comaTag = MMLTag.COMA_TAG.toString();
		String whitespaceTag = MMLTag.WHITESPACE_TAG.toString();
		Object lastToken = tokens.get(tokens.size() - 1);

		StringBuilder sb = new StringBuilder();
		sb.append(MMLTag.OPEN_BRACKET_TAG);
		// Tokens are compared by equals with the last one, so any earlier copy of it is dropped
		// and it appears only once, at the end.
		tokens.stream().filter(t -> !(lastToken.equals(t)))
				.forEach(t -> sb.append(openVariablleTag).append(t).append(closeVariablleTag).append(comaTag).append(whitespaceTag));
		sb.append(openVariablleTag).append(lastToken).append(closeVariablleTag);

		sb.append(MMLTag.CLOSE_BRACKET_TAG);
		return sb.toString();
	}
}
