/*
 * Tints the background of the rows picked by the SwingX odd-row predicate with one fixed pale
 * colour; the null foreground leaves text colour unchanged.
 */
package se.belbezo.facilialib.gui.component.table;

import java.awt.Color;

import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

/**
 * Gives every other row a light background.
 */
public class AlternateHighlighter extends ColorHighlighter {

	private static final Color ODD_BACKGROUND = new Color(237, 242, 248);

	public AlternateHighlighter() {
		super(HighlightPredicate.ODD, ODD_BACKGROUND, null);
	}
}
