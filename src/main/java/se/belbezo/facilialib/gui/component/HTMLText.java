package se.belbezo.facilialib.gui.component;

/**
 * Marks a table column (by its column class) whose values are HTML text.
 */
public final class HTMLText {
	private HTMLText() {
	}
}
