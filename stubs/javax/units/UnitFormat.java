/*
 * Stand-in for the outside library javax.units (the JSR-108 units API), written for this project
 * from the way its code calls it. Not the library's own source.
 */
package javax.units;

import java.text.ParseException;
import java.util.Map;

/**
 * Parses and formats unit expressions. Products are written with '*', '.' or a space, quotients with
 * '/', powers with '^' (e.g. m^-3, s^(1/2)) or digits right after a symbol (m3, s-1); parentheses
 * group; 1 is the dimensionless unit. Operators bind left to right: a/b*c is (a/b)*c. Formatting
 * writes the positive powers joined by '*', then each negative power after a '/'.
 */
public class UnitFormat {

	private static final UnitFormat INSTANCE = new UnitFormat();

	protected UnitFormat() {
	}

	/**
	 * In this stub, getInstance gives the same single instance as getStandardInstance, so the
	 * output never depends on locale. In the library, getInstance gives the format for the default
	 * locale, which can differ from the standard format.
	 */
	public static UnitFormat getInstance() {
		return INSTANCE;
	}

	public static UnitFormat getStandardInstance() {
		return INSTANCE;
	}

	public String format(Unit unit) {
		if (unit instanceof Unit.NamedUnit) {
			return ((Unit.NamedUnit) unit).symbol;
		}
		StringBuilder num = new StringBuilder();
		StringBuilder den = new StringBuilder();
		for (Map.Entry<Unit, Unit.Rational> e : unit.terms().entrySet()) {
			Unit.Rational r = e.getValue();
			boolean negative = r.num < 0;
			StringBuilder b = negative ? den : num;
			if (negative) {
				b.append('/');
				r = r.negate();
			} else if (b.length() > 0) {
				b.append('*');
			}
			b.append(((Unit.NamedUnit) e.getKey()).symbol);
			if (!r.equals(Unit.Rational.ONE)) {
				b.append('^').append(r);
			}
		}
		if (num.length() == 0) {
			num.append('1');
		}
		return num.append(den).toString();
	}

	public Unit parseUnit(String text) throws ParseException {
		Parser p = new Parser(text);
		Unit unit = p.expression();
		p.skipSpaces();
		if (p.pos < text.length()) {
			throw new ParseException("Unexpected '" + text.charAt(p.pos) + "' in unit " + text, p.pos);
		}
		return unit;
	}

	private static final class Parser {
		private final String s;
		int pos;

		Parser(String s) {
			this.s = s;
		}

		void skipSpaces() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
				pos++;
			}
		}

		private boolean atFactorStart() {
			if (pos >= s.length()) {
				return false;
			}
			char c = s.charAt(pos);
			return Character.isLetter(c) || c == '(' || c == '1';
		}

		Unit expression() throws ParseException {
			skipSpaces();
			Unit unit = power();
			while (true) {
				int start = pos;
				skipSpaces();
				if (pos >= s.length()) {
					return unit;
				}
				char c = s.charAt(pos);
				if (c == '*' || c == '.' || c == '\u00b7') {
					pos++;
					skipSpaces();
					unit = unit.multiply(power());
				} else if (c == '/') {
					pos++;
					skipSpaces();
					unit = unit.divide(power());
				} else if (pos > start && atFactorStart()) {
					unit = unit.multiply(power());
				} else {
					return unit;
				}
			}
		}

		private Unit power() throws ParseException {
			Unit unit = factor();
			if (pos < s.length() && s.charAt(pos) == '^') {
				pos++;
				if (pos < s.length() && s.charAt(pos) == '(') {
					pos++;
					int n = integer();
					int d = 1;
					if (pos < s.length() && s.charAt(pos) == '/') {
						pos++;
						d = integer();
					}
					expect(')');
					return unit.pow(n).root(d);
				}
				return unit.pow(integer());
			}
			if (unit instanceof Unit.NamedUnit && pos < s.length()
					&& (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '-' && pos + 1 < s.length() && Character.isDigit(s.charAt(pos + 1)))) {
				return unit.pow(integer());
			}
			return unit;
		}

		private Unit factor() throws ParseException {
			if (pos >= s.length()) {
				throw new ParseException("Unit expected at the end of " + s, pos);
			}
			char c = s.charAt(pos);
			if (c == '(') {
				pos++;
				Unit unit = expression();
				skipSpaces();
				expect(')');
				return unit;
			}
			if (c == '1' && (pos + 1 >= s.length() || !Character.isDigit(s.charAt(pos + 1)))) {
				pos++;
				return Unit.ONE;
			}
			int start = pos;
			while (pos < s.length() && Character.isLetter(s.charAt(pos))) {
				pos++;
			}
			if (start == pos) {
				throw new ParseException("Unit expected at '" + c + "' in " + s, pos);
			}
			String symbol = s.substring(start, pos);
			Unit unit = Unit.searchSymbol(symbol);
			if (unit == null) {
				throw new ParseException("Unknown unit " + symbol + " in " + s, start);
			}
			return unit;
		}

		private int integer() throws ParseException {
			int start = pos;
			if (pos < s.length() && (s.charAt(pos) == '-' || s.charAt(pos) == '+')) {
				pos++;
			}
			while (pos < s.length() && Character.isDigit(s.charAt(pos))) {
				pos++;
			}
			try {
				return Integer.parseInt(s.substring(start, pos).replace("+", ""));
			} catch (NumberFormatException e) {
				throw new ParseException("Exponent expected in " + s, start);
			}
		}

		private void expect(char c) throws ParseException {
			if (pos >= s.length() || s.charAt(pos) != c) {
				throw new ParseException("'" + c + "' expected in " + s, pos);
			}
			pos++;
		}
	}
}
