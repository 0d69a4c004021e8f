package se.belbezo.newdb.gui.components;

import java.awt.Color;
import java.awt.Component;

import org.jdesktop.swingx.decorator.AbstractHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;

import se.belbezo.newdb.domain.DatabaseInstance;

/**
 * Shows in green the rows whose instance in the given column is new, i.e. not stored yet.
 */
public class NewInstanceHighlighter extends AbstractHighlighter {

	private static final Color NEW_COLOR = new Color(220, 255, 220);

	private final int column;

	public NewInstanceHighlighter(int column) {
		this.column = column;
	}

	/**
	 * An instance is new while it has no database id.
	 */
	public boolean isNew(DatabaseInstance instance) {
		return instance != null && instance.getId() < 0;
	}

	@Override
	protected Component doHighlight(Component component, ComponentAdapter adapter) {
		Object value = adapter.getValue(column);
		if (!adapter.isSelected() && value instanceof DatabaseInstance && isNew((DatabaseInstance) value))
			component.setBackground(NEW_COLOR);
		return component;
	}
}
