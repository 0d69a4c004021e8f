package se.belbezo.facilialib.gui.component.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Editor for Boolean cells shown by a {@link ButtonTableRenderer}: a click runs the action for the
 * cell being edited and ends the edit, leaving the value as it was.
 */
public class ButtonTableEditor extends AbstractCellEditor implements TableCellEditor {

	private final JButton button;
	private Object value;

	public ButtonTableEditor(Action action) {
		button = new JButton();
		button.setFocusable(false);
		// Added before the action; listeners are called in reverse order, so the action has run when the edit stops.
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				stopCellEditing();
			}
		});
		button.setAction(action);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		this.value = value;
		button.setEnabled(Boolean.TRUE.equals(value) && button.getAction() != null && button.getAction().isEnabled());
		return button;
	}

	@Override
	public Object getCellEditorValue() {
		return value;
	}
}
