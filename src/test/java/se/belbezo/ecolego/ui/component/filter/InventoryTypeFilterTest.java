/*
 * Checks that an InventoryTypeFilter set to the aggregates type includes a row whose value is an
 * Aggregate and excludes one whose value is an Expression.
 */
package se.belbezo.ecolego.ui.component.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.RowFilter;

import org.junit.Test;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.Expression;

public class InventoryTypeFilterTest {

	/**
	 * Builds a one-column row entry that returns the given object for any column index, with no
	 * model and identifier 0, so the filter sees only that value.
	 */
	private static RowFilter.Entry<Object, Integer> entry(final Object value) {
		return new RowFilter.Entry<Object, Integer>() {
			public Object getModel() { return null; }
			public int getValueCount() { return 1; }
			public Object getValue(int index) { return value; }
			public Integer getIdentifier() { return 0; }
		};
	}

	@Test
	public void aggregatesTypeKeepsOnlyAggregates() {
		InventoryTypeFilter filter = new InventoryTypeFilter(0);
		filter.setType(InventoryTypeFilter.Type.AGGREGATES);
		assertTrue(filter.include(entry(new Aggregate("a", null)), 0));
		assertFalse(filter.include(entry(new Expression("e", null)), 0));
	}
}
