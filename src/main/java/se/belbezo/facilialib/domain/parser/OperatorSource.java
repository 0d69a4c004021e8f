package se.belbezo.facilialib.domain.parser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The operators and dividers of the expression language. The constants are the tokens that a
 * parsed expression holds, so tokens may be compared with them by identity.
 */
public class OperatorSource {

	public static final Divider LEFT = new Divider("(");
	public static final Divider RIGHT = new Divider(")");
	public static final Divider COMMA = new Divider(",");

	public static final Operator PLUS = new Operator("+");
	public static final Operator MINUS = new Operator("-");
	public static final Operator MULT = new Operator("*");
	public static final Operator DIV = new Operator("/");
	public static final Operator POWER = new Operator("^");
	// the parts of a conditional, which the code writers put between values
	public static final Operator QUESTION = new Operator("?");
	public static final Operator COLON = new Operator(":");

	public static final ConditionalOperator EQUALS = new ConditionalOperator("=");
	public static final ConditionalOperator NOT_EQUAL = new ConditionalOperator("<>");
	public static final ConditionalOperator LT = new ConditionalOperator("<");
	public static final ConditionalOperator LTE = new ConditionalOperator("<=");
	public static final ConditionalOperator GT = new ConditionalOperator(">");
	public static final ConditionalOperator GTE = new ConditionalOperator(">=");
	public static final ConditionalOperator AND = new ConditionalOperator("&");
	public static final ConditionalOperator OR = new ConditionalOperator("|");

	private final Map<String, Object> tokens = new LinkedHashMap<String, Object>();
	private int maxLength;

	public OperatorSource() {
		for (Object token : new Object[] { LEFT, RIGHT, COMMA, QUESTION, COLON, PLUS, MINUS, MULT, DIV, POWER,
				EQUALS, NOT_EQUAL, LT, LTE, GT, GTE, AND, OR }) {
			add(token.toString(), token);
		}
		// other spellings of the same operators
		add("==", EQUALS);
		add("~=", NOT_EQUAL);
		add("!=", NOT_EQUAL);
		add("&&", AND);
		add("||", OR);
	}

	protected void add(String symbol, Object token) {
		tokens.put(symbol, token);
		maxLength = Math.max(maxLength, symbol.length());
	}

	/**
	 * @return the operator or divider with the symbol, or null
	 */
	public Object getOperator(String symbol) {
		return tokens.get(symbol);
	}

	/**
	 * @return the length of the longest symbol
	 */
	public int getMaxLength() {
		return maxLength;
	}
}
