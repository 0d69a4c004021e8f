/*
 * Gives unselected value cells that have at least one comment a fixed background, reading comment
 * counts from an EntrySearchTableModel.
 */
package se.belbezo.newdb.gui.view.values;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

import org.jdesktop.swingx.decorator.AbstractHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;

/**
 * Marks the value cells that have comments.
 */
public class ValueCommentHighlighter extends AbstractHighlighter {

	private static final Color COMMENT_COLOR = new Color(255, 255, 200);

	@Override
	protected Component doHighlight(Component component, ComponentAdapter adapter) {
		// Selected cells keep the selection colour; other tables or models are left unchanged.
		if (!adapter.isSelected() && adapter.getComponent() instanceof JTable && ((JTable) adapter.getComponent()).getModel() instanceof EntrySearchTableModel) {
			EntrySearchTableModel model = (EntrySearchTableModel) ((JTable) adapter.getComponent()).getModel();
			// Adapter indices are in view order, which sorting or column moves change, so they are
			// converted before asking the model.
			int row = adapter.convertRowIndexToModel(adapter.row);
			int column = adapter.convertColumnIndexToModel(adapter.column);
			if (model.isValue(column) && model.getNumberOfComments(row, column) > 0)
				component.setBackground(COMMENT_COLOR);
		}
		return component;
	}
}
