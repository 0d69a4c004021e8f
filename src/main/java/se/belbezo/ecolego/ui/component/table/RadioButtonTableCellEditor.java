/*
 * Lets a click on a radio button commit the cell: the button's action listener ends the edit, and
 * the table then stores the editor value.
 */
package se.belbezo.ecolego.ui.component.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

/**
 * Edits a Boolean cell as a radio button: a click selects it (true) and ends the edit.
 */
public class RadioButtonTableCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
	private static final long serialVersionUID = 1L;

	private final JRadioButton button = new JRadioButton();

	public RadioButtonTableCellEditor() {
		button.setHorizontalAlignment(SwingConstants.CENTER);
		// Registers this editor so that a click calls actionPerformed, which stops editing.
		button.addActionListener(this);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		button.setSelected(Boolean.TRUE.equals(value));
		button.setBackground(table.getSelectionBackground());
		return button;
	}

	@Override
	public Object getCellEditorValue() {
		// Always true whatever the starting value, since a click on a radio button can only select
		// it.
		return Boolean.TRUE;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		stopCellEditing();
	}
}
