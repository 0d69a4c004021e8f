/*
 * Checks that the incomplete expression "f(" is matched as literal text, ignoring case, anywhere
 * inside the checked string.
 */
package se.belbezo.ecolego.ui.component.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PatternFilterTest {

	@Test
	public void unfinishedExpressionIsMatchedAsText() {
		PatternFilter filter = new PatternFilter(0);
		filter.setPattern("f(");
		assertTrue(filter.check("xF(y"));
		assertFalse(filter.check("fy"));
	}
}
