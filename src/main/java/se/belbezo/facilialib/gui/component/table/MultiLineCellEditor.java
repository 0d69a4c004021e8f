/*
 * Edits table cells in a word-wrapping text area and grows the edited row as the text needs more
 * lines. getTableCellEditorComponent stores the table, the row and that row's height in fields
 * shared with the document listener and with CellEditorRemover. Each text insertion or removal
 * during editing sets the row height to the area's preferred height. When the table swaps this
 * editor out of its tableCellEditor property, the remover restores the stored height and detaches
 * itself. Rows of a JXTreeTable are never resized, and Enter commits the edit instead of inserting
 * a line break.
 */
package se.belbezo.facilialib.gui.component.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTreeTable;

import se.belbezo.facilialib.gui.component.ComponentFactory;

@SuppressWarnings("serial")
public class MultiLineCellEditor extends AbstractCellEditor implements TableCellEditor {

    JTextArea editor;
    JTable table;
    int currentRow;
    int originalHeight;
    CellEditorRemover editorRemover = new CellEditorRemover();

    public MultiLineCellEditor() {
        editor = ComponentFactory.createTextArea();
        editor.setWrapStyleWord(true);
        editor.setLineWrap(true);
        editor.setBorder(new LineBorder(Color.black));
        // Replacing the text area's insert-break action makes Enter call stopCellEditing, so the
        // extra lines of an edit come from wrapping rather than from typed line breaks.
        editor.getActionMap().put("insert-break", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                stopCellEditing();
            }
        });
        editor.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                // The isEditing check skips text changes made while the table reports no active
                // editor, so loading a value while no edit is in progress does not on its own
                // resize the row.
                if (table.isEditing()) {
                    keyTyped();
                }
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                if (table.isEditing()) {
                    keyTyped();
                }
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });

    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object o, boolean isSelected, int row, int column) {
        this.table = table;
        // Registered at the start of every edit; CellEditorRemover removes it again when that edit
        // ends.
        table.addPropertyChangeListener("tableCellEditor", editorRemover);

        currentRow = row;
        // The height before editing is kept so the remover can put it back, however tall the row
        // grows meanwhile.
        originalHeight = table.getRowHeight(row);
        TableColumn col = table.getColumnModel().getColumn(column);
        int width = col.getWidth() - table.getColumnModel().getColumnMargin();

        FontMetrics metrics = editor.getFontMetrics(editor.getFont());
        int characterWidth = metrics.charWidth('W');
        // The column count is the cell width over the width of 'W', with integer division; for
        // example, a 200-pixel column with a 1-pixel margin and a 10-pixel 'W' gives 199 / 10 = 19
        // columns. This sizes the area to the cell, so its preferred height reflects wrapping at
        // about the cell width.
        editor.setColumns(width / characterWidth);

        setCellEditorValue(o);
        return editor;
    }

    public JTextArea getEditor() {
        return editor;
    }

    public void setCellEditorValue(Object o) {
        // Null becomes empty text, and any other value becomes its toString().
        editor.setText(o != null ? o.toString() : "");
    }

    /**
     * Calls setRowHeight only when the preferred height is positive and differs from the current
     * height. For example, a 16-pixel row whose text wraps to a preferred height of 50 is set to
     * 50, and further typing that keeps it at 50 changes nothing.
     */
    private void keyTyped() {
        int rowHeight = editor.getPreferredSize().height;
        if (!(table instanceof JXTreeTable)) {
            if (rowHeight > 0 && rowHeight != table.getRowHeight(currentRow)) {
                table.setRowHeight(currentRow, rowHeight);
            }
        }
    }

    /**
     * Listens to the JTable's tableCellEditor property; an old value equal to this editor means
     * its edit has ended, by stop or by cancel.
     */
    public class CellEditorRemover implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent ev) {
            if (ev.getOldValue() == MultiLineCellEditor.this) {
                ((JTable) ev.getSource()).removePropertyChangeListener("tableCellEditor", this);
                if (!(table instanceof JXTreeTable)) {
                    ((JTable) ev.getSource()).setRowHeight(currentRow, originalHeight);
                }
                // Clearing the field drops the link to this table until the next edit stores one
                // again.
                table = null;
            }
        }
    }

    @Override
    public Object getCellEditorValue() {
        // Always returns a String, whatever type the cell held before editing.
        return editor.getText();
    }

    private class RowHeightCalculator extends Thread {

        boolean loop = true;

        public RowHeightCalculator() {
            setPriority(Thread.MIN_PRIORITY);
        }

        public synchronized void keyTyped() {
            notify();
        }

        @Override
        public synchronized void run() {
            while (loop) {
                final int rowHeight = editor.getPreferredSize().height;
                if (loop && !(table instanceof JXTreeTable)) {
                    if (rowHeight > 0 && rowHeight != table.getRowHeight(currentRow)) {
                        EventQueue.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                table.setRowHeight(currentRow, rowHeight);
                            }
                        });
                    }
                }
                try {
                    wait();
                } catch (InterruptedException ie) {
                    kill();
                }
            }
        }

        public synchronized void kill() {
            loop = false;
        }
    }

    /**
     * Demonstration: a two-row, three-column table whose Object cells all use this editor, shown
     * in a frame that exits the program when closed.
     */
    public static void main(String[] args) {

        JTable table = ComponentFactory.createTable(new DefaultTableModel(
                new Object[][]{{"A", "B", "C"}, {"D", "E", "F"}}, new String[]{"1", "2", "3"}));
        table.setDefaultEditor(Object.class, new MultiLineCellEditor());

        JPanel panel = ComponentFactory.createPanel(new BorderLayout());
        panel.add(ComponentFactory.createScrollPane(table));
        JFrame frame = ComponentFactory.createFrame();
        frame.setContentPane(panel);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }
}
