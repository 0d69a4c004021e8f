/*
 * Checks that the preferred size of a left-aligned BetterFlowLayout counts the rows its components
 * wrap into at the container's width, not one long row.
 */
package se.belbezo.ecolego.ui.component;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;

import org.junit.Test;

public class BetterFlowLayoutTest {

	@Test
	public void preferredHeightFollowsWrappedRows() {
		BetterFlowLayout layout = new BetterFlowLayout(FlowLayout.LEFT);
		layout.setHgap(0);
		layout.setVgap(0);
		JPanel panel = new JPanel(layout);
		for (int i = 0; i < 3; i++) {
			JPanel c = new JPanel();
			c.setPreferredSize(new Dimension(40, 10));
			panel.add(c);
		}
		// With both gaps set to zero, a row holds 80 of the 100 pixels, and two rows of height 10
		// give the expected height of 20.
		panel.setSize(100, 0);
		// two fit in a row of 100 pixels, the third wraps
		assertEquals(new Dimension(80, 20), layout.preferredLayoutSize(panel));
	}
}
