/*
 * Base for table cell editors that hand each edit to an Editor component and can mirror it in a
 * shared editing tool. When editing starts, the editor gets the cell value, and the tool is shown
 * for the cell's type, given the value and bean, and set to send its values to the editor.
 * Stopping, cancelling or the table dropping this editor disconnects the tool again, and
 * handleValueReceived turns tool input into text edits.
 */
package se.belbezo.ecolego.ui.component.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

import se.belbezo.ecolego.ui.component.valuecontainer.MultiDimensionalValueContainerEntryModel;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.IEditingTool;
import se.belbezo.facilialib.gui.workbench.IValueReceiver;

public abstract class AbstractTableCellEditor extends AbstractCellEditor implements TableCellEditor {

    private Editor editor;
    private IEditingTool editingTool;

    public AbstractTableCellEditor() {
        this(null);
    }

    public AbstractTableCellEditor(Editor editor) {
        setEditor(editor);
    }

    public void setEditor(Editor editor) {
        this.editor = editor;
    }

    public void setEditingTool(IEditingTool valueEditor) {
        this.editingTool = valueEditor;
    }

    public IEditingTool getEditingTool() {
        return editingTool;
    }

    /**
     * Requires a non-null editor that is also a JComponent, since it is used and cast below
     * without a check.
     */
    public java.awt.Component getTableCellEditorComponent(JTable table, java.lang.Object value, boolean isSelected,
                                                          int row, int column) {
        editor.setValue(value);
        if (editingTool != null) {
            Object bean = null;
            Class<?> type;
            // View indices are converted to model indices so a sorted or reordered table still
            // addresses the right cell.
            int columnM = table.convertColumnIndexToModel(column);
            // Only this model supplies a per-cell type and a bean; other models give the column
            // class and a null bean.
            if (table.getModel() instanceof MultiDimensionalValueContainerEntryModel) {
                int rowM = table.convertRowIndexToModel(row);
                MultiDimensionalValueContainerEntryModel<?> valueContainerEntryModel =
                        (MultiDimensionalValueContainerEntryModel<?>) table.getModel();
                type = valueContainerEntryModel.getClass(rowM, columnM);
                bean = valueContainerEntryModel.getBean(rowM, columnM);
            } else {
                type = table.getModel().getColumnClass(columnM);
            }
            editingTool.showTool(type);
            editingTool.setValue(bean, value);
            editingTool.setReceiver(editor);
        }

        ((JComponent) editor).setFont(table.getFont());

        //  Clean up when the table no longer uses this editor
        table.addPropertyChangeListener("tableCellEditor", editorRemover);
        return (java.awt.Component) editor;
    }

    public static interface Editor extends IValueReceiver {
        public void setValue(Object value);

        public Object getValue();
    }

    /**
     * A single listener instance, so the remove call inside it matches what was added.
     */
    CellEditorRemover editorRemover = new CellEditorRemover();

    public class CellEditorRemover implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent ev) {
            // JTable fires this property whenever its editor changes; an old value equal to this
            // editor means editing here has ended, so the tool is hidden and cleared.
            if (ev.getOldValue() == AbstractTableCellEditor.this) {
                ((JTable) ev.getSource()).removePropertyChangeListener("tableCellEditor", this);
                editorRemoved();
                if (editingTool != null) {
                    editingTool.setReceiver(null);
                    editingTool.showTool(null);
                    editingTool.setValue(null, null);
                }
            }
        }
    }

    public Object getCellEditorValue() {
        return editor.getValue();
    }

    /**
     * Detaching the receiver keeps the tool from pushing values into an editor that is no longer
     * active.
     */
    public void finalizeEditing() {
        if (editingTool != null) {
            editingTool.setReceiver(null);
        }
    }

    public boolean stopCellEditing() {
        finalizeEditing();
        return super.stopCellEditing();
    }

    public void cancelCellEditing() {
        finalizeEditing();
        super.cancelCellEditing();
    }

    /**
     * Tool input arrives either as a command token or as text; text replaces the selection or is
     * inserted at the caret, and null does nothing.
     */
    public static void handleValueReceived(JTextComponent comp, Object value) {
        if (value == null) {
            return;
        }
        String v = value.toString();
        if (v.contentEquals("___LEFT___")) {
            GUIUtil.nextWord(comp, SwingConstants.LEFT, false);
        } else if (v.contentEquals("___RIGHT___")) {
            GUIUtil.nextWord(comp, SwingConstants.RIGHT, false);
        } else if (v.contentEquals("___BACKSPACE___")) {
            if (comp.getSelectedText() == null) {
                // With no selection, backspace selects the character before the caret; e.g. text
                // abc with caret 1 removes a, while caret 0 selects an empty range and nothing is
                // deleted.
                comp.select(Math.max(0, comp.getCaretPosition() - 1), comp.getCaretPosition());
            }
            comp.replaceSelection("");
        } else if (v.contentEquals("___DEL___")) {
            if (comp.getSelectedText() == null) {
                final String text = comp.getText();
                final int caretPosition = comp.getCaretPosition();
                // Delete selects the one character after the caret, clamped to the text length, so
                // at the end nothing is removed.
                comp.select(caretPosition, Math.min(text.length(), caretPosition + 1));
            }
            comp.replaceSelection("");
        } else if (v.contentEquals("___ENTER___")) {
            // Enter inserts nothing
        } else {
            comp.replaceSelection(v);
        }
    }



    protected Editor getEditor() {
        return editor;
    }

    protected void editorRemoved() {
        finalizeEditing();
    }

    public void actionPerformed(ActionEvent event) {
        stopCellEditing();
    }
}
