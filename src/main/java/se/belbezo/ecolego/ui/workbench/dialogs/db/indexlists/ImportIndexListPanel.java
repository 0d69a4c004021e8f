/*
 * Shows database index lists side by side in a table so the user can tick which of their indices
 * to import, and reports through an "ok-to-import" property whether the table has any rows.
 * Callers add, remove or merge lists with addObjects, removeObjects and setObjects, while all
 * table state lives in ImportIndexListTableModel, which gives each list two adjacent columns: a
 * tick box and then the index. Table events and the model's own property events both re-run
 * checkOkToImport, which notifies listeners registered here only when the flag actually flips.
 * Selection queries map a table column back to its list by halving the column number.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.indexlists;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.AbstractHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.table.TableColumnExt;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.table.BooleanTableHeaderRenderer;
import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.newdb.domain.DatabaseIndexList;

/**
 * Panel with a table for choosing the indices of database index lists to import.
 */
public class ImportIndexListPanel extends AbstractPanel {
    private static final String PROPERTY_OK_TO_IMPORT = "ok-to-import";
    JXTable importT;
    ImportIndexListTableModel tableModel;
    BelbezoPropertyChangeSupport support = new BelbezoPropertyChangeSupport(this);
    /**
     * True while the model has at least one row, changed only through setOkToImport so that
     * listeners see each flip exactly once.
     */
    private boolean okToImport;
    
    @Override
    protected void createActions() {
    }
    
    @Override
    protected JComponent createView() {
        JPanel panel = ComponentFactory.createPanel(new BorderLayout());
        // importT is assigned only in createComponents, so that method must have run before the
        // view is built.
        JScrollPane pane = ComponentFactory.createScrollPane(importT);
        panel.add(pane);
        return panel;
    }
    
    @Override
    protected void createComponents() {
        tableModel = new ImportIndexListTableModel();
        // Both listeners recompute the flag: table events cover adds, removes and clears, while
        // property events come from the model's own change support.
        tableModel.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                checkOkToImport();
            }
        });
        tableModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                checkOkToImport();
            }
        });
        importT = ComponentFactory.createTable(tableModel);
        importT.setCellSelectionEnabled(true);
        // The table built by the factory is expected to carry a popup menu already; the added
        // action works on whatever columns are selected when it is invoked.
        importT.getComponentPopupMenu().add(new AddAllAction());
    }
    
    public void notifyProjectChanged(EcolegoProject oldProject, EcolegoProject newProject) {
    }
    
    private void checkOkToImport() {
        // Any row at all counts: one list with three indices gives three rows and true, and
        // clear() drops to zero rows and false.
        setOkToImport(tableModel.getRowCount()>0);
    }

    private void setOkToImport(boolean ok) {
        // Firing only on a real change keeps repeated model events, such as one per ticked cell,
        // from notifying listeners again.
        if (ok != okToImport) {
            boolean old = okToImport;
            okToImport = ok;
            support.firePropertyChange(PROPERTY_OK_TO_IMPORT, old, okToImport);
        }
    }
    
    /**
     * Puts a hint text into cells whose model value is null, choosing the text by model column: a
     * select hint for the parameter column, the same hint for the scenario column, and a create
     * hint for the create column.
     */
    public static class EmptyCellHighlighter extends AbstractHighlighter {

        protected Component doHighlight(Component component, ComponentAdapter adapter) {
            // Show a hint text in empty cells
            int col = adapter.convertColumnIndexToModel(adapter.column);
            int row = adapter.convertRowIndexToModel(adapter.row);
            if (adapter.getValueAt(row, col) == null) {
                String text = null;
                switch(col) {
                case ImportIndexListTableModel.COLUMN_MODEL_PARAMETER:
                    text = EcolegoMessages.getString("ImportIndexListPanel.ClickToSelectLabel");
                    break;
                case ImportIndexListTableModel.COLUMN_MODEL_SCENARIO:
                {
                    // The scenario hint depends on the parameter in the same row, so a null or
                    // scenario-independent parameter leaves the text null.
                    EcolegoParameter p = (EcolegoParameter)adapter.getValueAt(row, ImportIndexListTableModel.COLUMN_MODEL_PARAMETER);
                    if (p!=null && p.isScenarioDependent())
                        text = EcolegoMessages.getString("ImportIndexListPanel.ClickToSelectLabel");
                } break;
                case ImportIndexListTableModel.COLUMN_CREATE_NEW:
                    text = EcolegoMessages.getString("ImportIndexListPanel.ClickToCreateLabel");
                    break;
                }
                ((JLabel)component).setText(text);
            }
            return null;
        }
        
    }
    
    public boolean hasSelectedIndexLists() {
        return importT.getSelectedRow()!=-1;
    }
    
    public boolean hasIndexLists() {
        return importT.getRowCount()>0;
    }
    
    public DatabaseIndexList[] getSelectedIndexLists() {
        // Both columns of a list's pair halve to the same list, e.g. columns 2 and 3 both give
        // list 1, and the set keeps it once, so the result has one entry per list with any
        // selected column, in no fixed order.
        int[] cols = GUIUtil.getSelectedColumns(importT);
        if (cols!=null) {
            Set<DatabaseIndexList> lists = new HashSet<DatabaseIndexList>();
            for(int i=0; i<cols.length; i++) {
                int col = cols[i] / 2;
                lists.add(tableModel.getImportInfo().get(col).dbIndexList);
            }
            return lists.toArray(new DatabaseIndexList[lists.size()]);
        }
        // With nothing selected the caller gets an empty array rather than null.
        return new DatabaseIndexList[0];
    }
    
    public DatabaseIndexList[] getInstances() {
        DatabaseIndexList[] instances = new DatabaseIndexList[importT.getRowCount()];
        for(int i=0; i<importT.getRowCount(); i++) {
            instances[i] = (DatabaseIndexList)importT.getValueAt(i, 0);
        }
        return instances;
    }
    
    public int getNumberOfRows() {
        return tableModel.getRowCount();
    }
    
    public boolean isEmpty() {
        return tableModel.getRowCount()==0;
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }
    
    public boolean isOkToImport() {
        return okToImport;
    }
    
    public List<ImportIndexListTableModel.ImportInfo> getImportInfo() {
        return tableModel.getImportInfo();
    }
    
    public void clear() {
        tableModel.clear();
    }
    
    public void addObjects(DatabaseIndexList[] objects) {
        // Each new list takes the last column pair, so its tick-box column is the second to last:
        // adding a third list makes six columns and its tick box is column 4, which is narrowed to
        // 20 pixels and given a boolean header renderer.
        for(DatabaseIndexList instance : objects) {
            tableModel.addIndexList(instance);
            int col = tableModel.getColumnCount() - 2;
            TableColumnExt column = importT.getColumnExt(col);
            column.setMaxWidth(20);
            column.setHeaderRenderer(new BooleanTableHeaderRenderer());
        }
    }
    
    public void removeObjects(DatabaseIndexList[] objects) {
        for(DatabaseIndexList instance : objects) {
            // The model matches lists by identity, so only the same instances that were added get
            // removed.
            tableModel.removeIndexList(instance);
        }
    }
    
    /**
     * The array follows the order in which lists were added, which is also their column order.
     */
    public DatabaseIndexList[] getObjects() {
        List<ImportIndexListTableModel.ImportInfo> info = tableModel.getImportInfo();
        DatabaseIndexList[] objects = new DatabaseIndexList[info.size()];
        for(int i=0; i<objects.length; i++) {
            objects[i] = info.get(i).dbIndexList;
        }
        return objects;
    }
    
    public void setObjects(DatabaseIndexList[] objects) {
        // The list is copied because the fixed-size list from Arrays.asList does not support
        // remove.
        List<DatabaseIndexList> toAdd = new ArrayList<DatabaseIndexList>(Arrays.asList(objects));
        List<ImportIndexListTableModel.ImportInfo> infos = tableModel.getImportInfo();
        // Lists already shown are dropped from the copy by equals; lists shown but absent from
        // objects stay, so this merges rather than replaces.
        for(ImportIndexListTableModel.ImportInfo info : infos) {
            toAdd.remove(info.dbIndexList);
        }
        addObjects(toAdd.toArray(new DatabaseIndexList[toAdd.size()]));
    }

    public class AddAllAction extends AbstractAction {

        public AddAllAction() {
            super(EcolegoMessages.getString("ImportIndexListPanel.SelectAllButton"));
        }

        public void actionPerformed(ActionEvent e) {
            int[] cols = GUIUtil.getSelectedColumns(importT);
            // Either column of a pair ticks the whole list, since the model halves the column
            // number; selecting both columns just ticks it twice.
            for(int col : cols) {
                tableModel.selectAll(col);
            }
        }

    }

}
