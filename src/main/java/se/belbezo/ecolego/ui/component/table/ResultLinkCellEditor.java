/*
 * Edits and renders a table cell holding a result link for one entry of a multi-dimensional value
 * container. When editing starts, the model's bean for the cell supplies the EntryDataObject and
 * the indices of the entry, and a default entry is stored there if none exists. The Select button
 * opens the shared LinkDialog; on confirmation the chosen ResultLink is set on that entry, and
 * editing stops either way, after which getCellEditorValue reads the link back from the entry.
 */
package se.belbezo.ecolego.ui.component.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.EntryLink;
import se.belbezo.ecolego.domain.ResultLink;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.valuecontainer.MultiDimensionalValueContainerEntryModel;
import se.belbezo.ecolego.ui.workbench.dialogs.LinkDialog;
import se.belbezo.facilialib.domain.parser.InventoryReference;

/**
 * Acts as both editor and renderer; the renderer uses its own panel and text field so that
 * repainting other cells does not disturb the editor.
 */
public class ResultLinkCellEditor extends AbstractTableCellEditor implements TableCellRenderer {

    /**
     * Assigned by EditorComponent's constructor, which runs inside this class's constructor, so
     * both are set before any cell is edited.
     */
    private JButton btn;
    private JTextField txtField;
    private final EditorComponent comp;
    private final JPanel rendererComp;
    private final JTextField rendererTxtField;
    
    /**
     * Location of the edited entry, set by getTableCellEditorComponent and read by the dialog
     * action and getCellEditorValue.
     */
    private Object[] indices;
    private EntryDataObject entryDataObject = null;

    public ResultLinkCellEditor() {
        comp = new EditorComponent();
        rendererTxtField = new JTextField();
        rendererTxtField.setEditable(false);
        rendererComp = new JPanel(new BorderLayout());
        rendererComp.add(new JButton(EcolegoLabels.dottify(EcolegoLabels.SELECT)), BorderLayout.EAST);
        rendererComp.add(rendererTxtField, BorderLayout.CENTER);
    }

    public class EditorComponent extends JPanel {
        
        public EditorComponent() {
            super(new BorderLayout());

            btn = new JButton(new OpenResultLinkSelectorAction());
            txtField = new JTextField();
            txtField.setEditable(false);
            
            add(btn,BorderLayout.EAST);
            add(txtField,BorderLayout.CENTER);
        }

        
    }

    public class OpenResultLinkSelectorAction extends AbstractAction {
        
        public OpenResultLinkSelectorAction() {
            super(EcolegoLabels.dottify(EcolegoLabels.SELECT));
        }
        
        @Override
        public void actionPerformed(ActionEvent event) {
            LinkDialog dlg = LinkDialog.getInstance();
           
            // With no link on the entry, the container's own entry link is shown as the starting
            // selection.
            ValueContainerEntry entry = entryDataObject.get(indices);
            EntryLink currentLink = entry == null ? null : entry.getLink();
            if (currentLink == null) {
                currentLink = entryDataObject.get().getLink();
            }
            dlg.setSelectedLink((ResultLink) currentLink);
            dlg.showDialog();
            
            if (dlg.isConfirmed()) {
                ResultLink link = dlg.getSelectedLink();
                
                // Creates and stores the entry if none exists at these indices, so the chosen link
                // has an entry to hold it.
                if (entry == null) {
                    entry = entryDataObject.createDefaultEntry();
                    entryDataObject.put(entry, indices);
                }
                
                entry.setLink(link);
            }           
            
            // Fired whether or not the dialog was confirmed, so the table always ends the edit and
            // reads the link back.
            fireEditingStopped();
        }
    }

    @Override
    public Object getCellEditorValue() {
        // Depends on the entry that getTableCellEditorComponent created when missing.
        ValueContainerEntry entry = entryDataObject.get(indices);
        return entry.getLink();
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        // Any event, including a single click, starts editing.
        return true;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table,
            Object value, boolean isSelected, int row, int column) {

        MultiDimensionalValueContainerEntryModel<ValueContainerEntry> model = (MultiDimensionalValueContainerEntryModel<ValueContainerEntry>) table.getModel();
        InventoryReference res = model.getBean(row, column);
        
        entryDataObject = (EntryDataObject) res.getInventory();
        indices = res.getIndices();
        
        // A default entry is stored up front so getCellEditorValue and the dialog action find an
        // entry at these indices.
        ValueContainerEntry entry = entryDataObject.get(indices);
        if (entry == null) {
            entry = entryDataObject.createDefaultEntry();
            entryDataObject.put(entry, indices);
        }

        EntryLink val = (EntryLink) value;
        if (val != null) {
            txtField.setText(val.toString());
        } else {
            txtField.setText("");
        }
        
        return comp;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        
        // Only the text changes per cell; the renderer's button has no action and just mirrors the
        // editor's look.
        EntryLink val = (EntryLink) value;
        if (val != null) {            
            rendererTxtField.setText(val.toString());
        } else {
            rendererTxtField.setText("");
        }
        
        return rendererComp;
    }
}
