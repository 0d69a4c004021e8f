/*
 * Numbers list entries from 1 by putting the index plus one before each value's text, while
 * keeping the default renderer's colors and border.
 */
package se.belbezo.facilialib.gui.component;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders list items with their position first: "1. first", "2. second"...
 */
public class NumberedCellRenderer extends DefaultListCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// The super call sets the colors, font and focus border for this state, and only the text
		// is replaced afterwards; a null value shows just the number.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		setText((index + 1) + ". " + (value != null ? value.toString() : ""));
		return this;
	}
}
