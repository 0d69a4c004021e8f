/*
 * Shows a glossary as an editable table of its items, with one extra blank row at the bottom for
 * entering a new item and a toolbar action for deleting items. readValues hands the glossary to
 * the table model as its bean list, so the table's add, remove and delete work on that glossary,
 * and release drops the reference again. An item is added by typing into the first column of the
 * blank row. It is removed by clearing its first column or by the delete action. validateActions
 * keeps delete disabled unless a real item row is selected, and alias lists are edited as text by
 * a cell editor that converts to and from a list.
 */
package se.belbezo.ecolego.ui.workbench.editors.glossary;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.domain.GlossaryItem;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.Glossary;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.workbench.dialogs.db.glossary.GlossaryModelPanel;
import se.belbezo.ecolego.ui.workbench.views.ViewTableModel;
import se.belbezo.facilialib.domain.common.DomainUtil;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.util.StringUtil;

public class GlossaryItemPanel extends AbstractPanel {
    /**
     * Action map key shared by createActions, createToolBar and validateActions; createToolBar and
     * validateActions need createActions to have run first, since ActionMap.get returns null for
     * an unknown key.
     */
    private static final Object ACTION_DELETE = "delete";
    private JXTable glossaryT;
    private GlossaryTableModel glossaryTableModel;
    private Glossary workingCopy;

    public JToolBar createToolBar() {
        JToolBar toolBar = ComponentFactory.createToolBar();
        toolBar.add(ComponentFactory.createToolBarButton(getActionMap().get(ACTION_DELETE)));
        return toolBar;
    }

    @Override
    protected void createActions() {
        super.createActions();
        getActionMap().put(ACTION_DELETE, new DeleteItemAction());
    }

    @Override
    public void createComponents() {
        glossaryTableModel = new GlossaryTableModel();
        glossaryT = ComponentFactory.createTable(glossaryTableModel);
        // Cells of any column whose class is List are edited through the text-based list editor
        // defined below.
        glossaryT.setDefaultEditor(List.class, new AliasesTableCellEditor());
        GUIUtil.bindToActionValidator(glossaryT, this);
    }

    @Override
    public JPanel createView() {
        FormLayout layout = new FormLayout("0dlu:grow", "0dlu:grow");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        builder.add(ComponentFactory.createScrollPane(glossaryT), cc.xy(1, 1, "f,f"));
        builder.setDefaultDialogBorder();
        return builder.getPanel();
    }

    public void readValues(Glossary glossary) {
        workingCopy = glossary;
        // The table model later casts getBeans() back to Glossary when it creates a new item, so
        // the beans set here must be a Glossary.
        glossaryTableModel.setBeans(workingCopy);
    }

    public void storeValues(Glossary glossary) {
    }

    @Override
    public void release() {
        workingCopy = null;
        glossaryTableModel.setBeans(null);
        super.release();
    }

    public void validateActions() {
        int row = GUIUtil.getSelectedRow(glossaryT);
        // Three items give four rows: rows 0 to 2 are items and row 3 is the blank entry row, so
        // delete is enabled only for a selected row 0, 1 or 2, while -1 means nothing is selected.
        boolean canDelete = row != -1 && row < glossaryT.getRowCount() - 1;
        getActionMap().get(ACTION_DELETE).setEnabled(canDelete);
    }

    /**
     * Merges items picked in the inherited glossary dialog into the inherited tableModel's
     * glossary: an item whose name already exists overwrites the existing item in place, and an
     * item with a new name is added.
     */
    private class GlossaryEditorModelPanel extends GlossaryModelPanel {
        @Override
        public void addItems(List<GlossaryItem> asList) {
            Glossary glossary = (Glossary) tableModel.getBeans();
            // A TreeSet keeps the conflicting names sorted and free of duplicates for the message.
            Set<String> names = new TreeSet<String>();
            for (GlossaryItem item : asList) {
                if (glossary.getByName(item.getName()) != null) {
                    names.add(item.getName());
                }
            }
            boolean ok = true;
            if (names.size() > 0) {
                String text = String.format(EcolegoMessages.getString("GlossaryEditor.AlreadyExistsErrorMessage"), StringUtil.toString(names));
                // If the user declines, nothing is added or updated, not even the items whose
                // names are new.
                ok = EcolegoDialogs.showConfirmDialog(getDialog(), EcolegoMessages.getString("GlossaryEditor.AlreadyExistsTitle"), text.toString());
            }
            if (ok) {
                for (GlossaryItem item : asList) {
                    GlossaryItem existing = glossary.getByName(item.getName());
                    if (existing != null) {
                        try {
                            existing.update(item);
                        } catch (PropertyVetoException e) {
                            // A vetoed update is printed, and only that item is skipped; the loop
                            // carries on with the rest.
                            e.printStackTrace();
                        }
                        continue;
                    }
                    else {
                        tableModel.add(item);
                    }
                }
            }
        }
    }

    /**
     * Edits a list-valued cell as one line of text: the list is shown as StringUtil.toString
     * renders it, and the typed text is turned back into a list by StringUtil.parseList when the
     * table asks for the editor's value.
     */
    public class AliasesTableCellEditor extends DefaultCellEditor {
        public AliasesTableCellEditor() {
            super(ComponentFactory.createTextField());
        }

        @Override
        public Object getCellEditorValue() {
            JTextField textField = (JTextField) getComponent();
            return StringUtil.parseList(textField.getText());
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            if (value instanceof Collection) {
                value = StringUtil.toString((Collection) value);
            }
            else if (value == null) {
                // A null cell is edited as empty text, so the text field is never given null.
                value = "";
            }
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
    }

    /**
     * Adds one row past the items that acts as a blank entry row: its cells read as null, and only
     * its first column is editable.
     */
    private class GlossaryTableModel extends ViewTableModel<GlossaryItem> {

        public GlossaryTableModel() {
            super(new GlossaryBeanModel());
        }

        @Override
        public int getRowCount() {
            return super.getRowCount() + 1;
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            // Typing into the blank row first creates a new item for the glossary and adds it,
            // then passes the value on to super.setValueAt at that same row index.
            if (row == getRowCount() - 1) {
                add(DataObjectFactory.createGlossaryItem((Glossary) getBeans()));
            }
            else if (value == null && col == 0) {
                remove(row);
                return;
            }
            super.setValueAt(value, row, col);
        }

        @Override
        public Object getValueAt(int row, int col) {
            return row == getRowCount() - 1 ? null : super.getValueAt(row, col);
        }

        @Override
        public void add(int i, GlossaryItem bean) {
            // A bean whose name already appears in beans is dropped without notice, so this method
            // never adds a second item with the same name.
            if (DomainUtil.getByName(bean.getName(), beans) == null) {
                super.add(i, bean);
            }
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            return row < getRowCount() - 1 ? true : col == 0;
        }
    }

    /**
     * Removes the selected items from the glossary; it takes its settings from the shared
     * DeleteAction entry and starts disabled until validateActions enables it.
     */
    public class DeleteItemAction extends AbstractAction {

        public DeleteItemAction() {
            ActionRepository.decorate(this, "DeleteAction");
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            int[] rows = GUIUtil.getSelectedRows(glossaryT);
            List<GlossaryItem> items = new ArrayList<GlossaryItem>();
            // Beans are gathered before anything is removed, because removing while walking row
            // numbers would shift the rows still to be read; the blank entry row has no bean and
            // is skipped.
            for (int row : rows) {
                if (row != glossaryTableModel.getRowCount() - 1) {
                    items.add(glossaryTableModel.getBeanAt(row));
                }
            }
            for (GlossaryItem item : items) {
                // Removal goes through the bean collection itself, not through the table model's
                // remove(row).
                glossaryTableModel.getBeans().remove(item);
            }
        }
    }
}
