/*
 * Checks how the expression value iterator splits text into tokens, and how inventory reference
 * text is written and read back. The tokens helper wires the iterator to small sources. Index
 * names come back unchanged, S1.a resolves to one fixed inventory and every other name to a new
 * unidentified inventory. exp is the only known function, and no arguments are known.
 */
package se.belbezo.facilialib.domain.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import se.belbezo.facilialib.domain.common.DefaultFunction;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.common.IFunction;
import se.belbezo.math.common.FunctionParameterMetadata;

public class ValueIteratorTest {

	private static final IFunction EXP = new DefaultFunction("exp", null);

	/**
	 * Any ParseException from the iterator reaches the caller, which the refusal test relies on.
	 */
	private static List<Object> tokens(String expression) throws ParseException {
		final UnidentifiedInventory known = new UnidentifiedInventory("S1.a");
		ValueIterator i = new ValueIterator(expression, new OperatorSource(), new IIndexSource() {
			@Override
			public Object[] getIndices(IEntryDataObject<?, ?> inventory, String... names) {
				return names;
			}
		}, new IInventorySource() {
			@Override
			public IEntryDataObject<?, ?> getInventory(String name) {
				return name.equals("S1.a") ? known : new UnidentifiedInventory(name);
			}
		}, new IFunctionSource() {
			@Override
			public IFunction getFunction(String name) {
				return name.equals("exp") ? EXP : null;
			}
		}, new IArgumentSource() {
			@Override
			public FunctionParameterMetadata<?> getArgument(String name) {
				return null;
			}
		});
		List<Object> tokens = new ArrayList<Object>();
		while (i.hasNext()) {
			tokens.add(i.next());
		}
		return tokens;
	}

	@Test
	public void expressionIsSplitIntoReferencesFunctionsAndOperators() throws ParseException {
		List<Object> t = tokens("1.5e-3*S1.a[i, j] >= exp(b)");
		// The eight tokens are 1.5e-3, *, S1.a[i, j], >=, exp, (, b and ), and the space after the
		// comma in the brackets does not reach the index names.
		assertEquals(8, t.size());
		assertEquals(1.5e-3, (Double) t.get(0), 0);
		assertSame(OperatorSource.MULT, t.get(1));
		InventoryReference ref = (InventoryReference) t.get(2);
		assertEquals("S1.a", ref.getInventory().getId());
		assertArrayEquals(new Object[] { "i", "j" }, ref.getIndices());
		assertSame(OperatorSource.GTE, t.get(3));
		assertSame(EXP, t.get(4));
		assertSame(OperatorSource.LEFT, t.get(5));
		// b is not S1.a, so it becomes a reference to an unidentified inventory rather than an
		// error.
		assertTrue(((InventoryReference) t.get(6)).getInventory() instanceof UnidentifiedInventory);
		assertSame(OperatorSource.RIGHT, t.get(7));
	}

	@Test(expected = ParseException.class)
	public void unknownCharacterIsRefused() throws ParseException {
		tokens("a # b");
	}

	@Test
	public void referenceTextReadsBack() {
		String text = InventoryReference.toString("S1.a", "i", "j");
		// Written reference text has no space after the comma, unlike the expression parsed above.
		assertEquals("S1.a[i,j]", text);
		assertEquals("S1.a", InventoryReference.getInventoryId(text));
		assertArrayEquals(new String[] { "i", "j" }, InventoryReference.getIndexIds(text));
	}
}
