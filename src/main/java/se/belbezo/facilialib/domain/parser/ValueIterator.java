package se.belbezo.facilialib.domain.parser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.common.IFunction;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * Splits an expression into its tokens:
 * <ul>
 * <li>numbers such as 2, 0.5 or 1.5e-3 as Double,</li>
 * <li>the operators and dividers of the {@link OperatorSource}, the longest symbol first,</li>
 * <li>a name followed by "(" as the function of that name, an {@link InventoryReference} to an
 * inventory that takes arguments, or an {@link UnidentifiedFunction},</li>
 * <li>the name of an argument as its {@link FunctionParameterMetadata},</li>
 * <li>the name of a function without parameters (such as time) as that function,</li>
 * <li>any other name, with its index names in brackets, as an {@link InventoryReference}.</li>
 * </ul>
 * Names start with a letter or underscore and go on with letters, digits, underscores and dots,
 * so "S1.a" is one name. Blanks between tokens are skipped.
 */
public class ValueIterator implements Iterator<Object> {

	private final List<Object> tokens = new ArrayList<Object>();
	private int position;

	/**
	 * Reads the whole expression.
	 * 
	 * @throws ParseException at a character that starts no token, or an index list without "]"
	 */
	public ValueIterator(String expression, OperatorSource operators, IIndexSource indexSource,
			IInventorySource inventorySource, IFunctionSource functionSource, IArgumentSource argumentSource)
			throws ParseException {
		String s = expression == null ? "" : expression;
		int n = s.length();
		int i = 0;
		while (i < n) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1)))) {
				int end = endOfNumber(s, i);
				tokens.add(Double.valueOf(s.substring(i, end)));
				i = end;
			} else if (Character.isLetter(c) || c == '_') {
				int end = i + 1;
				while (end < n && isNamePart(s.charAt(end))) {
					end++;
				}
				String name = s.substring(i, end);
				int next = skipBlanks(s, end);
				if (next < n && s.charAt(next) == '(') {
					IFunction f = functionSource == null ? null : functionSource.getFunction(name);
					IEntryDataObject<?, ?> inventory = f != null || inventorySource == null ? null : inventorySource.getInventory(name);
					tokens.add(f != null ? f : inventory != null && inventory.getSupportsArguments() ? new InventoryReference(
							inventory, InventoryReference.EMPTY_INDICES) : new UnidentifiedFunction(name));
					i = end;
				} else {
					FunctionParameterMetadata<?> argument = argumentSource == null ? null : argumentSource
							.getArgument(name);
					IFunction f = functionSource == null ? null : functionSource.getFunction(name);
					if (argument != null) {
						tokens.add(argument);
						i = end;
					} else if (f != null && (f.getMetadata() == null || f.getMetadata().getNumberOfParameters() == 0)) {
						tokens.add(f);
						i = end;
					} else {
						IEntryDataObject<?, ?> inventory = inventorySource == null ? new UnidentifiedInventory(name)
								: inventorySource.getInventory(name);
						Object[] indices = InventoryReference.EMPTY_INDICES;
						i = end;
						if (next < n && s.charAt(next) == '[') {
							int close = s.indexOf(']', next);
							if (close < 0) {
								throw new ParseException("Missing ] in " + s, next);
							}
							String[] names = InventoryReference.getIndexIds(s.substring(next, close + 1));
							indices = indexSource == null ? names : indexSource.getIndices(inventory, names);
							i = close + 1;
						}
						tokens.add(new InventoryReference(inventory, indices));
					}
				}
			} else {
				Object operator = null;
				int length = Math.min(operators.getMaxLength(), n - i);
				for (; length > 0 && operator == null; length--) {
					operator = operators.getOperator(s.substring(i, i + length));
				}
				if (operator == null) {
					throw new ParseException("Unexpected '" + c + "' in " + s, i);
				}
				tokens.add(operator);
				i += length + 1;
			}
		}
	}

	private static boolean isNamePart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '.';
	}

	private static int skipBlanks(String s, int i) {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
		return i;
	}

	private static int endOfNumber(String s, int i) {
		int n = s.length();
		while (i < n && Character.isDigit(s.charAt(i))) {
			i++;
		}
		if (i < n && s.charAt(i) == '.') {
			i++;
			while (i < n && Character.isDigit(s.charAt(i))) {
				i++;
			}
		}
		if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
			int j = i + 1;
			if (j < n && (s.charAt(j) == '+' || s.charAt(j) == '-')) {
				j++;
			}
			if (j < n && Character.isDigit(s.charAt(j))) {
				i = j;
				while (i < n && Character.isDigit(s.charAt(i))) {
					i++;
				}
			}
		}
		return i;
	}

	@Override
	public boolean hasNext() {
		return position < tokens.size();
	}

	@Override
	public Object next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return tokens.get(position++);
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
