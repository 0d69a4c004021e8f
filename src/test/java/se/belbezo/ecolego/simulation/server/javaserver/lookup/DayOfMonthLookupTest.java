package se.belbezo.ecolego.simulation.server.javaserver.lookup;

import static org.junit.Assert.assertEquals;

import java.time.LocalDateTime;

import org.junit.Test;

import se.belbezo.ecolego.simulation.server.javaserver.TimeInfo;

public class DayOfMonthLookupTest {

	/** Before the first key in March, February's last fitting key is the first one. */
	@Test
	public void interpolatedEarlyMarchUsesFebruarysFirstKey() {
		final DayOfMonthLookup lookup = new DayOfMonthLookup(new int[] { 5, 30 }, new double[] { 1, 3 }, true);
		assertEquals(1, lookup.get(new TimeInfo(LocalDateTime.of(2021, 3, 3, 0, 0))), 1e-12);
	}
}
