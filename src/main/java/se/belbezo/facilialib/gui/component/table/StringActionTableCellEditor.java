/*
 * Every TableCellEditor call goes straight to the wrapped editor with the same arguments, so the
 * editing component, the committed value and the listeners all belong to that editor.
 */
package se.belbezo.facilialib.gui.component.table;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * String cell editor that passes everything to another editor, so a table can swap the inner
 * editor's component for String columns.
 */
public class StringActionTableCellEditor implements TableCellEditor {

	/**
	 * Must not be null: the constructor does not check it and every method dereferences it.
	 */
	private final TableCellEditor editor;

	public StringActionTableCellEditor(TableCellEditor editor) {
		this.editor = editor;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		return editor.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	@Override
	public Object getCellEditorValue() {
		return editor.getCellEditorValue();
	}

	@Override
	public boolean isCellEditable(EventObject anEvent) {
		return editor.isCellEditable(anEvent);
	}

	@Override
	public boolean shouldSelectCell(EventObject anEvent) {
		return editor.shouldSelectCell(anEvent);
	}

	@Override
	public boolean stopCellEditing() {
		// Returns the inner editor's answer, so when it refuses to stop, editing stays active here
		// too.
		return editor.stopCellEditing();
	}

	@Override
	public void cancelCellEditing() {
		editor.cancelCellEditing();
	}

	@Override
	public void addCellEditorListener(CellEditorListener l) {
		// Listeners are held by the inner editor, so events it fires reach them directly.
		editor.addCellEditorListener(l);
	}

	@Override
	public void removeCellEditorListener(CellEditorListener l) {
		editor.removeCellEditorListener(l);
	}
}
