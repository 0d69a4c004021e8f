package se.belbezo.ecolego.ui.workbench.views.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

/**
 * Special Highlighter for Correlation tables where we want to highlight the RV names above each column
 * 
 * 
 */
public class CorrelationTableValueHighlighter extends ColorHighlighter
{

	/**
	 * Matches model row 0, so the header row stays highlighted after sorting or filtering.
	 */
	public static HighlightPredicate PREDICATE_HEADER = new HeaderPredicate();

	public CorrelationTableValueHighlighter()
	{
		super(PREDICATE_HEADER);

	}

	@Override
	protected Component doHighlight(Component renderer, ComponentAdapter adapter)
	{

		// gets the proper color according to the option chosen
		// and does the highlighting

		JComponent c = (JComponent) super.doHighlight(renderer, adapter);

		// Adds a 1 px black bottom border under the highlighted row; the renderer must be a
		// JComponent.
		c.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));

		return c;
	}

	public static class HeaderPredicate implements HighlightPredicate
	{

		@Override
		public boolean isHighlighted(Component renderer, ComponentAdapter adapter)
		{
			// Assumes the adapter wraps a JXTable; any other component fails the cast.
			JXTable table = (JXTable) adapter.getComponent();
			int row = table.convertRowIndexToModel(adapter.row);
			return (row == 0);
		}

	}
}
