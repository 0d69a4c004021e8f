/*
 * Table model editing one entry of a lookup table, chosen by index values: each row pairs a time
 * point, or argument value, with its lookup value, and a trailing blank row takes a new point.
 * setContainer binds the table and resets the indices, setIndices loads the matching entry and
 * copies its time points into a local list, and setValueAt keeps that list and the entry in step.
 * While an edit is in progress every table event is swallowed, and one data change is fired when
 * it ends.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.LookupTableEntry;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.editors.IValuePanelTableModel;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * Table model for LookupTable
 */
public class LookupTableModel extends AbstractTableModel implements
		IValuePanelTableModel<LookupTableEntry> {

    LookupTable lookupTable;

    LookupTableEntry entry;

    Object[] indices;

    /**
     * Mirrors the entry's time points in ascending order; row i shows time.get(i).
     */
    List<Double> time;

    String timeUnit;

    boolean editInProgress;

    boolean editable = true;

    static boolean showDisabledIndices = Resources
	    .getBooleanPreference("general.show-disabled-indices");

    private PropertyChangeListener enabledIndicesHandler;

    private PropertyChangeListener createEnabledIndicesHandler() {
	if (enabledIndicesHandler == null) {
	    enabledIndicesHandler = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
		    if ("enabled".equals(evt.getPropertyName())) {
		    }
		}
	    };
	}
	return enabledIndicesHandler;
    }

    public EntryDataObject<LookupTableEntry> getContainer() {
	return lookupTable;
    }

    public void setContainer(EntryDataObject<LookupTableEntry> container) {
	lookupTable = (LookupTable) container;
	if (container != null) {
	    // The time unit comes from the simulation settings two parents above the lookup table.
	    timeUnit = lookupTable.getParent().getParent()
		    .getSimulationSettings().getTimeUnit().toString();
	}

	if (container == null) {
	    setIndices(null);
	} else {
	    // An array sized to the table's dimension with every index unset.
	    setIndices(new Object[lookupTable.getDimension()]);
	}

	fireTableStructureChanged();
    }

    public void setIndices(Object[] indices) {
	this.indices = indices;
	if (indices == null || lookupTable == null) {
	    entry = null;
	    time = null;
	} else {
	    entry = lookupTable.get(EntryDataObject.trim(indices));
	    if (entry != null) {
		time = new ArrayList<Double>(entry.getTimePoints());
	    }
	}
	fireTableDataChanged();
    }

    public boolean isEditable() {
	return editable;
    }

    public void setEditable(boolean editable) {
	this.editable = editable;
    }

    /**
     * Example: an entry with three time points gives four rows, the fourth blank; a table without
     * an entry for these indices still shows one blank row.
     */
    public int getRowCount() {
	if (lookupTable == null) {
	    return 0;
	} else if (entry == null) {
	    return 1;
	} else {
	    return time.size() + 1;
	}
    }

    public Class<?> getColumnClass(int col) {
	return Double.class;
    }

    public int getColumnCount() {
	return 2;
    }

    public boolean isCellEditable(int row, int col) {
	// A value cell becomes editable only once its row has a time, so the blank row accepts a time
	// first.
	return editable && (col == 0 || getValueAt(row, 0) != null);
    }

    public String getColumnName(int col) {
	switch (col) {
	case 0:
	    boolean argument = lookupTable != null
		    && lookupTable.isUseArgumentAsLookup();
	    if (argument) {
		FunctionParameterMetadata<Double> arg = lookupTable.getArgument(0);
		return arg.getName();
	    } else {
	        if (timeUnit != null) {
	            return EcolegoLabels.TIME + " (" + timeUnit + ")";
	        } else {
	            return EcolegoLabels.TIME;

	        }
	    }
	case 1:
	    if (lookupTable != null) {
		IUnit unit = DomainUtil.getUnit(lookupTable, indices);
		if (unit != null) {
		    return "<html>" + EcolegoLabels.VALUE + " ("
			    + UnitFactory.createHTML(unit, false) + ")</html>";
		}
	    }

	    return EcolegoLabels.VALUE;
	}
	return null;
    }

    public Object getValueAt(int row, int col) {
	// Rows past the last time point, such as the blank row, show nothing.
	if (entry != null && row < time.size()) {
	    Double t = time.get(row);
	    if (col == 0) {
		return t;
	    } else if (t != null) {
		return entry.getLookupValue(t);
	    }
	}
	return null;
    }

    public void setValueAt(Object value, int row, int col) {
	if (value != null) {
	    if (entry == null) {
		// The first non-null edit creates the entry and stores it in the lookup table under the
		// current indices.
		createEntry();
	    }
	    if (col == 0) {
		Double t = (Double) value;
		if (row == time.size()) {
		    // A time typed into the blank row is ignored if already present, otherwise inserted in
		    // order with no value; example: times [1, 5, 9] and t = 6 give i = 2 and [1, 5, 6, 9].
		    if (time.contains(t)) {
			return;
		    } else {
			// Insert the new time point in sorted order with an empty value
			int i;
			for (i = 0; i < time.size(); i++) {
			    if (time.get(i) != null && t > time.get(i)) {
				continue;
			    } else {
				break;
			    }
			}
			time.add(i, t);
			entry.add(t, null);
			fireTableRowsInserted(i, i);
		    }
		} else {
		    if (time.contains(t)) {
			// Already exists
			return;
		    } else {
			// Reorder rows so that the changed time appear in the
			// correct place
			Double removedTimePoint = time.remove(row);
			Double removedValue = entry.remove(removedTimePoint);
			fireTableRowsDeleted(row, row);

			int i;
			for (i = 0; i < time.size(); i++) {
			    if (t > time.get(i)) {
				continue;
			    } else {
				break;
			    }
			}
			time.add(i, t);
			entry.add(t, removedValue);
			fireTableRowsInserted(i, i);
		    }
		}
	    } else {
		Double t = time.get(row);
		if (t != null) {
		    entry.add(t, (Double) value);
		    fireTableCellUpdated(row, col);
		}// else no time set yet.
	    }
	} else {
	    // A null clears: in the time column it deletes the row and its value, in the value column
	    // it removes the entry's value for that time.
	    if (entry != null && row < time.size()) {
		if (col == 0) {
		    Double removed = time.remove(row);
		    entry.remove(removed);
		    fireTableRowsDeleted(row, row);
		} else {
		    Double t = time.get(row);
		    if (t != null) {
			entry.remove(t);
			fireTableCellUpdated(row, col);
		    }
		}
	    }
	}
    }

    private void createEntry() {
	if (entry == null) {
	    entry = new LookupTableEntry();
	    time = new ArrayList<Double>();
	    lookupTable.put(entry, EntryDataObject.trim(indices));
	}
    }

    /**
     * Set to true if table is to be frozen.
     */
    public void setEditInProgress(boolean b) {
	if (editInProgress != b) {
	    editInProgress = b;
	    if (!editInProgress) {
		fireTableDataChanged();
	    }
	}
    }

    public boolean isEditInProgress() {
	return editInProgress;
    }

    @Override
    public void fireTableChanged(TableModelEvent e) {
	if (!isEditInProgress()) {
	    super.fireTableChanged(e);
	}
    }

    public void refresh() {
	fireTableStructureChanged();
    }
}
