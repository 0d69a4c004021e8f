/*
 * Checks that DescriptionPanel.getText turns paragraphs into a blank line and br into a line
 * break, and drops sub tags.
 */
package se.belbezo.facilialib.gui.component;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DescriptionPanelTest {

	@Test
	public void htmlBreaksAreShownAsLines() {
		DescriptionPanel panel = new DescriptionPanel();
		panel.setText("<p>Sorption</p><p>K<sub>d</sub> per soil<br>and depth</p>");
		assertEquals("Sorption\n\nKd per soil\nand depth", panel.getText());
	}
}
