package se.belbezo.facilialib.gui.component.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.renderer.StringValue;
import org.jdesktop.swingx.renderer.StringValues;

/**
 * Renders text over several lines. A row grows to fit its tallest multi-line cell; rows never
 * shrink below the table's row height.
 */
public class MultiLineTableRenderer extends JTextArea implements TableCellRenderer {

	private StringValue stringValue = StringValues.TO_STRING;

	public MultiLineTableRenderer() {
		setLineWrap(false);
		setOpaque(true);
	}

	/**
	 * @param stringValue turns a cell value into its text.
	 */
	public void setStringValue(StringValue stringValue) {
		this.stringValue = stringValue;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
		setFont(table.getFont());
		setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : null);
		setText(value == null ? "" : stringValue.getString(value));

		int height = Math.max(getPreferredSize().height, table.getRowHeight());
		if (table.getRowHeight(row) < height) {
			table.setRowHeight(row, height);
		}
		return this;
	}
}
