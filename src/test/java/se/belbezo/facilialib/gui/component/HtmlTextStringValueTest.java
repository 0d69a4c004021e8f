/*
 * Checks that HtmlTextStringValue strips sub and sup tags without adding spaces and turns the &lt;
 * entity into "<".
 */
package se.belbezo.facilialib.gui.component;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HtmlTextStringValueTest {

	@Test
	public void inlineTagsAddNoSpace() {
		assertEquals("Sr uptake in H2O, Kd < 0.1 m3/kg",
				new HtmlTextStringValue().getString("Sr uptake in H<sub>2</sub>O, K<sub>d</sub> &lt; 0.1 m<sup>3</sup>/kg"));
	}
}
