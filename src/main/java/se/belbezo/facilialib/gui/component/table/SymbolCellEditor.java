/*
 * Edits symbol cells through a SymbolDialog instead of an in-cell editor. Starting an edit shows
 * the dialog, records its result once showDialog returns, and hands the table a pressed-looking
 * button as the cell's component. Editing is then stopped on a later event-queue pass, so the
 * table stores getCellEditorValue in the cell.
 */
package se.belbezo.facilialib.gui.component.table;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.SymbolDialog;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class SymbolCellEditor extends AbstractCellEditor implements TableCellEditor {

    AbstractButton delegate = ComponentFactory.createButton();
    private SymbolDialog dialog;
    private ISymbol symbol;

    public SymbolCellEditor() {
        delegate.setContentAreaFilled(false);
        delegate.setBorderPainted(true);
        delegate.setFocusPainted(false);
        delegate.setMargin(new Insets(0, 0, 0, 0));
    }

    @Override
    public Object getCellEditorValue() {
        return symbol;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // One dialog, owned by the Workbench frame, is created on first use and reused for later
        // edits.
        if (dialog == null) {
            dialog = new SymbolDialog(Workbench.getFrame());
        }
        dialog.setSymbol((ISymbol) value);
        dialog.showDialog();
        if (!dialog.isCancelled()) {
            symbol = dialog.getSymbol();
        } else {
            // A cancelled dialog still commits, with the original value.
            symbol = (ISymbol) value;
        }

        delegate.getModel().setPressed(true);
        // Deferred because JTable calls this method before it installs the editor; stopping later
        // lets the table finish starting the edit and then commit the symbol.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                stopCellEditing();
            }
        });
        return delegate;
    }

    @Override
    public boolean stopCellEditing() {
        return super.stopCellEditing();
    }

    @Override
    public void cancelCellEditing() {
        super.cancelCellEditing();
    }
}
