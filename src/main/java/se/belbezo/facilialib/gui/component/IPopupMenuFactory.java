package se.belbezo.facilialib.gui.component;

import javax.swing.JPopupMenu;

/**
 * Creates the popup menu for an object (the one under the mouse, or <code>null</code>).
 */
public interface IPopupMenuFactory {
	/** The menu, or <code>null</code> for none. */
	JPopupMenu createMenu(Object target);
}
