/*
 * Checks that StringUtil.toString joins list items with bare commas and that the parse methods
 * read such text back. They also read the bracketed, spaced text of List.toString and
 * BitSet.toString ("{0, 4}"), and read empty text as an empty list.
 */
package se.belbezo.facilialib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.BitSet;

import org.junit.Test;

/**
 * The list texts that the XML files hold: written by toString, read by the parse methods.
 */
public class StringUtilTest
{
	@Test
	public void listsAreWrittenWithoutSpacesAndReadBack()
	{
		assertEquals("a,b,c", StringUtil.toString(new String[] { "a", "b", "c" }));
		assertArrayEquals(new String[] { "a", "b", "c" }, StringUtil.parseArray("a,b,c"));
		assertEquals(Arrays.asList(1.0, 2.5), StringUtil.parseDoubleList(Arrays.asList(1.0, 2.5).toString()));
		assertEquals(0, StringUtil.parseList("").size());
		BitSet bits = new BitSet();
		bits.set(0);
		bits.set(4);
		assertEquals(bits, StringUtil.parseBitSet(StringUtil.toString(bits)));
		assertEquals(bits, StringUtil.parseBitSet(bits.toString()));
	}
}
