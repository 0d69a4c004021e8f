package se.belbezo.facilialib.gui.component.table;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a button for the action in Boolean cells. The button is enabled where the cell holds true
 * and the action is enabled.
 */
public class ButtonTableRenderer implements TableCellRenderer {

	private final JButton button;

	public ButtonTableRenderer(Action action) {
		button = new JButton(action);
		button.setFocusable(false);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		button.setEnabled(Boolean.TRUE.equals(value) && button.getAction() != null && button.getAction().isEnabled());
		return button;
	}
}
