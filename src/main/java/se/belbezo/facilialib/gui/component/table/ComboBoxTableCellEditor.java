package se.belbezo.facilialib.gui.component.table;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Cell editor with a combo box. Subclasses map between cell values and combo box items by
 * overriding {@link #setValue(Object)} and {@link #getCellEditorValue()}.
 */
public class ComboBoxTableCellEditor extends DefaultCellEditor {

	public ComboBoxTableCellEditor(JComboBox<?> comboBox) {
		super(comboBox);
	}

	/**
	 * Shows the cell value in the combo box.
	 */
	public void setValue(Object value) {
		((JComboBox<?>) getComponent()).setSelectedItem(value);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		setValue(value);
		return getComponent();
	}
}
