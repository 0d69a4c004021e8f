package se.belbezo.facilialib.gui.component.table;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Header renderer for a narrow column of check boxes: it shows a check box instead of the column
 * name, which becomes the tooltip.
 */
public class BooleanTableHeaderRenderer extends JCheckBox implements TableCellRenderer {

	public BooleanTableHeaderRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorderPainted(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		setSelected(Boolean.TRUE.equals(value));
		setToolTipText(value instanceof String ? (String) value : null);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		if (table != null && table.getTableHeader() != null) {
			setBackground(table.getTableHeader().getBackground());
			setFont(table.getTableHeader().getFont());
		}
		return this;
	}
}
