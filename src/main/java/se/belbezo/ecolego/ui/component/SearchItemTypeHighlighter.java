/*
 * Colours each row of a search result list by the kind of item its SearchItem wraps: database
 * definitions light blue, glossary items light green, functions light turquoise, anything else the
 * list background.
 */
package se.belbezo.ecolego.ui.component;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;

import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

import se.belbezo.ecolego.domain.GlossaryItem;
import se.belbezo.ecolego.ui.component.filter.SearchItem;
import se.belbezo.facilialib.domain.common.IFunction;
import se.belbezo.newdb.domain.DatabaseDefinition;

public class SearchItemTypeHighlighter extends ColorHighlighter {

	/**
	 * Always true, so applyBackground runs for every row and decides the colour itself.
	 */
	public static class Predicate implements HighlightPredicate {
		@Override
		public boolean isHighlighted(Component renderer, ComponentAdapter adapter) {
			return true;
		}
	}
	
	
	private final Color LIGHT_BLUE = new Color(224,224,255);
	private final Color LIGHT_GREEN = new Color(224,255,224);
	private final Color LIGHT_TURQUOISE = new Color(224,255,255);
	
	public SearchItemTypeHighlighter() {
		super(
				new Predicate()
		);
	}
	

	@Override
	protected void applyBackground(Component renderer,
			ComponentAdapter adapter) {
		// Assumes column 0 holds a SearchItem and the component is a JList. Selection is checked
		// first so selected rows keep the selection colour, and an item of more than one type
		// takes the first matching colour.
		SearchItem o = (SearchItem) adapter.getFilteredValueAt(adapter.row, 0);
		
		Color color;
		if (adapter.isSelected()) {
			color = ((JList) adapter.getComponent()).getSelectionBackground();
		} else if (o.getItem() instanceof DatabaseDefinition) {
			color = LIGHT_BLUE;
		} else if (o.getItem() instanceof GlossaryItem) {
			color = LIGHT_GREEN;
		} else if (o.getItem() instanceof IFunction) {
			color = LIGHT_TURQUOISE;
		} else {
			color = ((JList) adapter.getComponent()).getBackground();
		}
		renderer.setBackground(color);
	}

}
