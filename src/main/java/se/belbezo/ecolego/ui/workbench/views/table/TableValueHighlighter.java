/*
 * Provides a background-colour highlighter and three shared predicates that colour cells of a
 * JXTable whose model is a ResultTableModelAdapter. Each predicate converts the view row and
 * column to model indices, then asks the model whether the cell holds its column's highest value,
 * holds its lowest value or matches the boundary conditions. The predicates cast the table's
 * model, so they work only with that adapter.
 */
package se.belbezo.ecolego.ui.workbench.views.table;

import java.awt.Color;
import java.awt.Component;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

public class TableValueHighlighter extends ColorHighlighter {

	public static Color HIGHEST_BACKGROUND = new Color(192, 255, 192);
	public static Color LOWEST_BACKGROUND = new Color(255, 192,192);
	public static Color MATCHING_CONDITION_BACKGROUND = new Color(192, 192, 255);

	public static HighlightPredicate PREDICATE_HIGHEST_VALUE = new HighestValuePredicate();
	public static HighlightPredicate PREDICATE_LOWEST_VALUE = new LowestValuePredicate();
	public static HighlightPredicate PREDICATE_MATCHING_CONDITION = new MatchingConditionPredicate();

	/**
	 * The predicate decides which cells receive the given background.
	 */
	public TableValueHighlighter(HighlightPredicate predicate, Color background) {
		super(predicate);
		setBackground(background);

	}

	public static class LowestValuePredicate implements HighlightPredicate {

		@Override
		public boolean isHighlighted(Component component,
				ComponentAdapter adapter) {
			JXTable table = (JXTable) adapter.getComponent();
			ResultTableModelAdapter model = (ResultTableModelAdapter) table.getModel();
			// Sorting and column moves change view order, so both indices are converted before the
			// model lookups, which expect model indices.
			int col = table.convertColumnIndexToModel(adapter.column);
			int row = table.convertRowIndexToModel(adapter.row);
			return model.isLowestValue(row, col);

		}

	}

	public static class HighestValuePredicate implements HighlightPredicate {

		@Override
		public boolean isHighlighted(Component component,
				ComponentAdapter adapter) {
			JXTable table = (JXTable) adapter.getComponent();
			ResultTableModelAdapter model = (ResultTableModelAdapter) table.getModel();
			int col = table.convertColumnIndexToModel(adapter.column);
			int row = table.convertRowIndexToModel(adapter.row);
			return model.isHighestValue(row, col);
		}
	}

	public static class MatchingConditionPredicate implements HighlightPredicate {

		@Override
		public boolean isHighlighted(Component component,
				ComponentAdapter adapter) {
			JXTable table = (JXTable) adapter.getComponent();
			ResultTableModelAdapter model = (ResultTableModelAdapter) table.getModel();
			int col = table.convertColumnIndexToModel(adapter.column);
			int row = table.convertRowIndexToModel(adapter.row);
			return model.matchesCondition(row, col);
		}
	}
}
