/*
 * Checks StatisticsInfo.getByName. Constants are found by their key and MEAN by its name. A
 * percentile key such as "97.5%" gives a new percentile equal to one built from 97.5, and an
 * unknown name gives null. A percentile built from 50.0 equals MEDIAN.
 */
package se.belbezo.facilialib.gui.component.pdfeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StatisticsInfoTest {

	@Test
	public void percentilesAreFoundByTheirKey() {
		assertEquals(StatisticsInfo.PERCENTILE_95, StatisticsInfo.getByName(StatisticsInfo.PERCENTILE_95.getKey()));
		assertEquals(StatisticsInfo.MIN, StatisticsInfo.getByName(StatisticsInfo.MIN.getKey()));
		assertEquals(new StatisticsInfo<Double>(97.5), StatisticsInfo.getByName("97.5%"));
		assertEquals(StatisticsInfo.MEDIAN, new StatisticsInfo<Double>(50.0));
		assertSame(StatisticsInfo.MEAN, StatisticsInfo.getByName(StatisticsInfo.MEAN.getName()));
		assertNull(StatisticsInfo.getByName("no such statistic"));
	}
}
