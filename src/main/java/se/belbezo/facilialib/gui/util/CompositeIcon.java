/*
 * Stacks several icons into one icon whose size is the largest width and the largest height among
 * them. Each icon is painted in the order it was added, so later icons cover earlier ones. Its
 * offset inside that box is computed separately on the horizontal and vertical axes from its
 * position constant.
 */
package se.belbezo.facilialib.gui.util;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * Icons painted on top of each other, each placed by a SwingConstants position (CENTER,
 * NORTH_EAST, SOUTH_WEST, ...). The size is that of the largest icon.
 */
public class CompositeIcon implements Icon {
	/**
	 * This list and positions are parallel: entry i of one belongs with entry i of the other.
	 */
	private final List<Icon> icons = new ArrayList<Icon>();
	private final List<Integer> positions = new ArrayList<Integer>();

	public void addIcon(Icon icon, int position) {
		// A null icon is dropped together with its position, which keeps the two lists the same
		// length.
		if (icon != null) {
			icons.add(icon);
			positions.add(position);
		}
	}

	public int getIconWidth() {
		int w = 0;
		for (Icon icon : icons) {
			// With no icons the width is 0; width and height may come from different icons.
			w = Math.max(w, icon.getIconWidth());
		}
		return w;
	}

	public int getIconHeight() {
		int h = 0;
		for (Icon icon : icons) {
			h = Math.max(h, icon.getIconHeight());
		}
		return h;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		int w = getIconWidth();
		int h = getIconHeight();
		for (int i = 0; i < icons.size(); i++) {
			Icon icon = icons.get(i);
			int pos = positions.get(i);
			// The default is centred, with integer division. In a 32-wide box, a 15-wide icon gets
			// dx (32-15)/2 = 8, one pixel left of true centre.
			int dx = (w - icon.getIconWidth()) / 2;
			int dy = (h - icon.getIconHeight()) / 2;
			// A position that names no west or east side, such as NORTH or CENTER, keeps the
			// centred dx. For NORTH_EAST with w 32 and icon width 16, dx is 16.
			if (pos == SwingConstants.WEST || pos == SwingConstants.NORTH_WEST || pos == SwingConstants.SOUTH_WEST) {
				dx = 0;
			} else if (pos == SwingConstants.EAST || pos == SwingConstants.NORTH_EAST || pos == SwingConstants.SOUTH_EAST) {
				dx = w - icon.getIconWidth();
			}
			// Vertical placement is decided independently of the horizontal one, so SOUTH_WEST
			// sets both dx 0 and dy h minus icon height.
			if (pos == SwingConstants.NORTH || pos == SwingConstants.NORTH_WEST || pos == SwingConstants.NORTH_EAST) {
				dy = 0;
			} else if (pos == SwingConstants.SOUTH || pos == SwingConstants.SOUTH_WEST || pos == SwingConstants.SOUTH_EAST) {
				dy = h - icon.getIconHeight();
			}
			icon.paintIcon(c, g, x + dx, y + dy);
		}
	}
}
