/*
 * Renders every Action cell with one shared button that is reconfigured on each call.
 */
package se.belbezo.ecolego.ui.component.table;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import se.belbezo.facilialib.gui.component.ComponentFactory;

/**
 * Shows a cell holding an Action as a button decorated from the action (empty for null).
 */
public class ActionTableRenderer implements TableCellRenderer {
	/**
	 * One button serves all cells, so each call must reset its action before it is painted.
	 */
	private final AbstractButton button = ComponentFactory.createButton();

	public ActionTableRenderer() {
		button.putClientProperty("use-large-icon", false); //$NON-NLS-1$
		button.setFocusPainted(false);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Any cell value other than an Action or null throws ClassCastException here.
		Action action = (Action) value;
		button.setAction(action);
		if (action != null) {
			ComponentFactory.decorateButton(action, button);
		}
		return button;
	}
}
