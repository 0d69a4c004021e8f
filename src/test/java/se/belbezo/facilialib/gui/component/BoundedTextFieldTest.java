/*
 * Checks that BoundedIntegerTextField, bounded to 0..5000, gives null for empty text, non-numeric
 * text and out-of-range text, and gives a value again once valid text is typed.
 */
package se.belbezo.facilialib.gui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BoundedTextFieldTest {

	@Test
	public void emptyOrBadTextGivesNoValue() {
		BoundedIntegerTextField field = new BoundedIntegerTextField(0, 5000);
		field.setValue(500);
		assertEquals(Integer.valueOf(500), field.getValue());
		for (String typed : new String[] { "", "70x", "6000" }) {
			// Selecting all and replacing the selection swaps out the whole text, as typing over
			// it would.
			field.selectAll();
			field.replaceSelection(typed);
			assertNull(typed, field.getValue());
		}
		field.selectAll();
		field.replaceSelection("300");
		assertEquals(Integer.valueOf(300), field.getValue());
	}
}
