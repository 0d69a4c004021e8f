package se.belbezo.ecolego.simulation.server.javaserver;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LookupTableOptimizedTest {

	/** A table with a single entry returns that entry's value. */
	@Test
	public void singleEntryTableReturnsItsValue() {
		assertEquals(7, new LookupTableOptimized(new double[] { 0 }, new double[] { 7 }, false).get(3), 0);
	}
}
