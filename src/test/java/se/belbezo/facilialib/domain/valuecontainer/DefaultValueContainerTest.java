/*
 * Checks the value container keyed by index combinations, and the iterator over all combinations
 * of several index lists. The container here is built strict over a list a with two indices and a
 * list b with three.
 */
package se.belbezo.facilialib.domain.valuecontainer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import se.belbezo.facilialib.domain.common.DefaultIndex;
import se.belbezo.facilialib.domain.common.IIndex;

public class DefaultValueContainerTest {

	private static DefaultIndexList<IIndex> list(String name, String... indices) {
		DefaultIndexList<IIndex> list = new DefaultIndexList<IIndex>(name);
		for (String i : indices) {
			list.add(new DefaultIndex(i));
		}
		return list;
	}

	@Test
	public void valuesAreFoundByIndicesPositionsAndNames() {
		DefaultIndexList<IIndex> a = list("a", "a1", "a2"), b = list("b", "b1", "b2", "b3");
		DefaultValueContainer<String, DefaultIndexList<IIndex>> c = new DefaultValueContainer<String, DefaultIndexList<IIndex>>(
				true, a, b);
		// x is stored at a2 and b3, which sit at positions 1 and 2, so it can be found by the
		// indices, by those positions, and through the names.
		c.put("x", a.get(1), b.get(2));
		c.put("default");

		assertEquals("x", c.get(a.get(1), b.get(2)));
		assertEquals("x", c.getByInt(1, 2));
		assertArrayEquals(new int[] { 1, 2 }, c.getIndices("a2", "b3"));
		// a2 with b1 holds nothing.
		assertNull(c.get(a.get(2 - 1), b.get(0)));
		// null indices are left out, so this is the value without indices
		assertEquals("default", c.get(null, null));
		// Two values are stored: x and the default.
		assertEquals(2, c.getSize());
	}

	@Test(expected = IllegalArgumentException.class)
	public void strictContainerRefusesForeignIndex() {
		DefaultIndexList<IIndex> a = list("a", "a1");
		// The index other is not in a, so the strict container refuses it.
		new DefaultValueContainer<String, DefaultIndexList<IIndex>>(true, a).put("x", new DefaultIndex("other"));
	}

	@Test
	public void iterationOrderMatchesPositions() {
		List<?>[] lists = { list("a", "a1", "a2"), list("b", "b1", "b2", "b3") };
		Iterator<Object[]> i = IndexListIterator.create(null, lists);
		int position = 0;
		while (i.hasNext()) {
			Object[] combination = i.next();
			assertEquals(position, IndexListIterator.getPosition(combination, lists));
			assertArrayEquals(combination, IndexListIterator.getIndices(position, lists));
			position++;
		}
		// Two times three gives six combinations, each at the position it was produced in and each
		// rebuilt from that position.
		assertEquals(6, position);
	}
}
