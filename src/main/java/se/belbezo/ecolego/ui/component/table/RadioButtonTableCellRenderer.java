package se.belbezo.ecolego.ui.component.table;

import java.awt.Component;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Boolean cell as a radio button, for columns of which one is chosen per row.
 */
public class RadioButtonTableCellRenderer implements TableCellRenderer {
	private final JRadioButton button = new JRadioButton();

	public RadioButtonTableCellRenderer() {
		button.setHorizontalAlignment(SwingConstants.CENTER);
		button.setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		button.setSelected(Boolean.TRUE.equals(value));
		button.setEnabled(table.isCellEditable(row, column));
		button.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		return button;
	}
}
