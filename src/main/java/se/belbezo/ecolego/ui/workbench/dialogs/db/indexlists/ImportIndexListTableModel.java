/*
 * Table model that places several database index lists next to each other, two columns per list:
 * an even column with a tick box for importing that index, and the odd column after it holding the
 * index itself. Row r shows the r-th index of each list, and the row count is the length of the
 * longest list, so shorter lists leave blank, unticked and locked cells below their end. Per-list
 * state lives in ImportInfo, which pre-ticks and locks the indices already present in the
 * project's index list of the same name; callers read the outcome through getIndicesToImport.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.indexlists;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;
import se.belbezo.newdb.domain.DatabaseIndex;
import se.belbezo.newdb.domain.DatabaseIndexList;

public class ImportIndexListTableModel extends AbstractTableModel {

    
    public static final int COLUMN_INSTANCE = 0;
    public static final int COLUMN_SELECT_FROM_MODEL = 1;
    public static final int COLUMN_MODEL_PARAMETER = 2;
    public static final int COLUMN_MODEL_SCENARIO = 3;
    public static final int COLUMN_CREATE_NEW = 4;
    public static final int COLUMN_CREATE_NAME = 5;
    public static final int COLUMN_CREATE_SUB_SYSTEM = 6;
    public static final int COLUMN_ERROR = 7;
    public static final Integer OPTION_CREATE = 1;
    public static final Integer OPTION_SELECT = 2;
    public static final String PROPERTY_HAS_ERRORS = "has-errors";
    
    List<ImportInfo> importInfos = new ArrayList<ImportInfo>();
    List<Set<DatabaseIndexList>> indices = new ArrayList<Set<DatabaseIndexList>>();
    
    boolean hasErrors;
    BelbezoPropertyChangeSupport support = new BelbezoPropertyChangeSupport(this);
    /**
     * Cached length of the longest list, kept up to date by addIndexList, removeIndexList and
     * clear rather than computed on each call.
     */
    private int rowCount;
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    private void setHasErrors(boolean hasErrors) {
        boolean old = this.hasErrors;
        this.hasErrors = hasErrors;
        support.firePropertyChange(PROPERTY_HAS_ERRORS, old, hasErrors);
    }
    
    public List<ImportInfo> getImportInfo()
    {
        return importInfos;
    }

    public void clear() {
        importInfos = new ArrayList<ImportInfo>();
        // rowCount must be reset together with the list, since getRowCount reads only the cached
        // value.
        rowCount = 0;
        fireTableStructureChanged();
    }
    
    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public int getColumnCount() {
        // Two columns per list, so three lists give six columns.
        return importInfos.size()*2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // columnIndex>>1 picks the list and the remainder picks the part: column 5 is list 2's
        // index column, and column 4 is its tick box.
        ImportInfo header = importInfos.get(columnIndex>>1);
        switch(columnIndex%2) {
        case 0:
            return header.isSelected(rowIndex);
        case 1:
            return header.getIndex(rowIndex);
        }
        return null;
    }
        
    public void addIndexList(DatabaseIndexList indexList) {
        importInfos.add(new ImportInfo(indexList));
        // Only the new list can raise the maximum: with 5 rows already, adding a list of 3 indices
        // leaves 5.
        rowCount = Math.max(indexList.getIndices().size(), rowCount);
        fireTableStructureChanged();
    }
    
    public void removeIndexList(DatabaseIndexList indexList) {
        for(Iterator<ImportInfo> it=importInfos.iterator();it.hasNext();) {
            // Comparison is by identity, so an equal but distinct instance is not removed; every
            // entry holding this instance is.
            if (it.next().dbIndexList==indexList)
                it.remove();
        }
        // Removing a list can shrink the maximum, so it is recomputed over the remaining lists,
        // and none left gives zero.
        rowCount = 0;
        for(int i=0; i<importInfos.size(); i++) {
            rowCount = Math.max(rowCount, importInfos.get(i).getIndices().size());
        }
        fireTableStructureChanged();
    }
    
    @Override
    public String getColumnName(int columnIndex) {
        ImportInfo header = importInfos.get(columnIndex>>1);
        switch(columnIndex%2) {
        case 0:
            // Tick-box columns get a blank title, while the index column carries the list name.
            return "  ";
        case 1:
            return header.dbIndexList.getName();
        }
        return null;
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch(columnIndex%2) {
        case 0:
            return Boolean.class;
        case 1:
            return DatabaseIndex.class;
        }
        return null;
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Index cells are read-only; a tick box is editable only where the list has an index at
        // that row and the constructor did not lock it.
        ImportInfo header = importInfos.get(columnIndex>>1);
        switch(columnIndex%2) {
        case 0:
            return header.isEditable(rowIndex);
        case 1:
            return false;
        }
        return false;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        ImportInfo header = importInfos.get(columnIndex>>1);
        // Expects a Boolean, as only tick-box cells are editable; either column of the pair maps
        // to the same list.
        header.setSelected(rowIndex, (Boolean)aValue);
        fireTableCellUpdated(rowIndex, columnIndex);
    }
    
    public static class ImportInfo {
        /**
         * Indices the user has ticked, plus those pre-ticked because the project already has them.
         */
        private final Set<DatabaseIndex> selectedIndices;
        /**
         * Indices already in the project's list; they stay ticked and getIndicesToImport never
         * returns them.
         */
        private final Set<DatabaseIndex> ineditableIndices;
        DatabaseIndexList dbIndexList;
        EcolegoIndexList ecoIndexList;

        public ImportInfo(DatabaseIndexList indexList)
        {
            dbIndexList = indexList;
            DataModel dataModel = Util.getDataModel();
            // A project index list with the same name means some indices exist already; when none
            // is found both sets stay empty.
            ecoIndexList = dataModel.getIndexListModel().getByName(indexList.getName());
            selectedIndices = new HashSet<DatabaseIndex>();
            ineditableIndices = new HashSet<DatabaseIndex>();
            if (ecoIndexList!=null) {
                for(IIndex index : ecoIndexList) {
                    // Project indices are paired with database indices by name.
                    DatabaseIndex dbIndex = dbIndexList.getIndexByName(index.getName());
                    selectedIndices.add(dbIndex);
                    ineditableIndices.add(dbIndex);
                }
            }
        }

        public List<DatabaseIndex> getIndices() {
            return dbIndexList.getIndices();
        }

        public boolean isSelected(int row) {
            // Rows past the end of a shorter list are blank: unticked, locked and with a null
            // index.
            if (row>=dbIndexList.getIndices().size())
                return false;
            return selectedIndices.contains(dbIndexList.getIndices().get(row));
        }

        public boolean isEditable(int row) {
            if (row>=dbIndexList.getIndices().size())
                return false;
            return !ineditableIndices.contains(dbIndexList.getIndices().get(row));
        }
        
        public void setSelected(int row, boolean selected) {
            // Unlike the readers there is no range check, so the row must lie within this list;
            // the editable check and selectAll keep it there.
            DatabaseIndex index = dbIndexList.getIndices().get(row);
            if (selected) {
                selectedIndices.add(index);
            } else {
                selectedIndices.remove(index);
            }
        }

        public DatabaseIndex getIndex(int row) {
            if (row>=dbIndexList.getIndices().size())
                return null;
            return dbIndexList.getIndices().get(row);
        }

        public List<DatabaseIndex> getIndicesToImport()
        {
            List<DatabaseIndex> indices = new ArrayList<DatabaseIndex>();
            for(DatabaseIndex index : dbIndexList.getIndices()) {
                // Locked indices are left out even though ticked, so only indices new to the
                // project are returned, in database list order.
                if (selectedIndices.contains(index) && !ineditableIndices.contains(index))
                    indices.add(index);
            }
            return indices;
        }
        
    }

    public void selectAll(int col) {
        // Either column of the pair selects the list, and every index is ticked, locked ones
        // included, which getIndicesToImport filters out anyway.
        ImportInfo header = importInfos.get(col>>1);
        for(int i=0; i<header.getIndices().size(); i++) {
            header.setSelected(i, true);
        }
        // A data change is enough here because no columns are added or removed.
        fireTableDataChanged();
    }
}
