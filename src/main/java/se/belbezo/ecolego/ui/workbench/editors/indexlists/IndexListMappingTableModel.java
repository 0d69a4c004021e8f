/*
 * Table model over one Mapping. Each row is an index of the mapping's source list: column 0 shows
 * that index and column 1 shows what the mapping assigns to it. With no mapping set there are zero
 * rows. Only column 1 can be edited; edits are written through putMapping, and the NONE value
 * clears the entry.
 */
package se.belbezo.ecolego.ui.workbench.editors.indexlists;

import javax.swing.table.AbstractTableModel;

import se.belbezo.ecolego.domain.Mapping;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IIndex;

public class IndexListMappingTableModel
     extends AbstractTableModel
{
    /**
     * Blank choice supplied by the cell editor. It is matched by identity, which works because
     * equal string literals are interned.
     */
    static final String NONE = " ";

    Mapping mapping;


    public int getColumnCount()
    {
        return 2;
    }

    public int getRowCount()
    {
        return mapping != null ? mapping.getNuclideIndexList().size() : 0;
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        if (mapping != null)
        {
            IIndex nuclide = mapping.getNuclideIndexList().get(rowIndex);
            switch (columnIndex)
            {
                case 0 : return nuclide;
                // A source index with no target yet shows whatever getElement returns for it.
                case 1 : return mapping.getElement(nuclide);
            }
        }
        return null;
    }

    /**
     * Replaces the whole row set and fires a full data change, so every row is redrawn.
     */
    public void setMapping(Mapping mapping)
    {
        this.mapping = mapping;
        fireTableDataChanged();
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return columnIndex == 1;
    }

    public Class<?> getColumnClass(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0 : return IIndex.class;
            case 1 : return IIndex.class;
        }
        return null;
    }

    public String getColumnName(int column)
    {
        switch (column)
        {
            case 0 : return EcolegoLabels.FROM;
            case 1 : return EcolegoLabels.TO;
        }
        return null;
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        // Needs a mapping to be set; the row number selects the source index whose target changes.
        IIndex nuclide = mapping.getNuclideIndexList().get(rowIndex);

        if (value == NONE)
        {
            value = null;
        }

        mapping.putMapping(nuclide, (IIndex)value);

        fireTableCellUpdated(rowIndex, columnIndex);
    }

    public void refresh()
    {
        fireTableDataChanged();
    }
}
