/*
 * Static helper, never instantiated, that builds fresh constraints for each call and adds the
 * component with them.
 */
package se.belbezo.facilialib.gui.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Adds a component to a GridBagLayout container in one call.
 */
public class GridBagAdder {
	private GridBagAdder() {
	}

	public static void add(Container container, Component component, int gridx, int gridy, int gridwidth,
			int gridheight, int fill, int anchor, int weightx, int weighty, Insets insets) {
		// The constructor takes anchor before fill, the reverse of this method's parameters; int
		// weights widen to double and internal padding is zero.
		GridBagConstraints c = new GridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor,
				fill, insets, 0, 0);
		container.add(component, c);
	}
}
