/*
 * Extends a number cell editor so that an attached IEditingTool can feed values into the cell's
 * text field while a cell is edited. Starting an edit shows the tool for the cell's type, hands it
 * the bean and value, and registers this editor as its receiver. A listener on the table's
 * tableCellEditor property detaches and resets the tool once this editor stops being the table's
 * editor. Picked values arrive through valueReceived and go into the text field.
 */
package se.belbezo.ecolego.ui.component.table;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.JTextField;

import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.valuecontainer.MultiDimensionalValueContainerEntryModel;
import se.belbezo.facilialib.gui.workbench.IEditingTool;
import se.belbezo.facilialib.gui.workbench.IValueReceiver;

/**
 * A table cell editor allowing picking of 'values', which will be added to the textfield at the cell which has focus.
 *
 */
public class ValueCellEditor extends EcolegoComponentFactory.NumberCellEditor implements IValueReceiver {

	private IEditingTool editingTool;

	public IEditingTool getEditingTool() {
		return editingTool;
	}

	public void setEditingTool(IEditingTool valuePickerComponent) {
		this.editingTool = valuePickerComponent;
	}

	/**
	 * One listener per editor; it removes itself from the table when it fires, and is added again
	 * at each edit.
	 */
	CellEditorRemover editorRemover = new CellEditorRemover();

	public class CellEditorRemover implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent ev) {
			// JTable fires tableCellEditor with the previous editor as old value, so only a change
			// away from this editor clears the tool's receiver, type and value.
			if (ev.getOldValue() == ValueCellEditor.this) {
				((JTable) ev.getSource()).removePropertyChangeListener("tableCellEditor", this);
				if (editingTool != null) {
					editingTool.setReceiver(null);
					editingTool.showTool(null);
					editingTool.setValue(null, null);
				}
			}
		}
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		
		if (editingTool != null) {
			final int c = table.convertColumnIndexToModel(column);
			Object bean = null;
			Class<?> type;
			// Cells of a MultiDimensionalValueContainerEntryModel each have their own type and
			// bean, found by model row and column; other models fall back to the view column's
			// class and no bean.
			if (table.getModel() instanceof MultiDimensionalValueContainerEntryModel) {
				final int r = table.convertRowIndexToModel(row);
				MultiDimensionalValueContainerEntryModel<?> model = (MultiDimensionalValueContainerEntryModel<?>) table
						.getModel();
				type = model.getClass(r, c);
				bean = model.getBean(r, c);
			} else {
				type = table.getColumnClass(column);
			}
			editingTool.showTool(type);
			editingTool.setValue(bean, value);
			editingTool.setReceiver(this);
		}
		table.addPropertyChangeListener("tableCellEditor", editorRemover);
		return super.getTableCellEditorComponent(table, value, isSelected, row,
				column);
	}
	
	/**
	 * Key events from the tool are ignored.
	 */
	public void keyReceived(KeyEvent ke) {
	}
	
	/**
	 * A picked value's text replaces the text field's selection, or is inserted at the caret when
	 * nothing is selected; null values are dropped.
	 */
	public void valueReceived(Object source, Object value) {
		if (value != null) {
			((JTextField)getComponent()).replaceSelection(value.toString());
		}
	}
}
