/*
 * Presents an index list as a two-column table in one of two modes, chosen by isSubSet. A subset
 * list shows every index of its root list, with a Boolean in column 0 marking membership; ticking
 * adds a copy of that index, and unticking removes the index of that name. A plain list shows row
 * numbers and index names, and only the names can be edited. Column names and classes depend on
 * the mode, which is why setIndexList fires a structure change. Most methods other than
 * getRowCount and getColumnName expect a list to have been set.
 */
package se.belbezo.ecolego.ui.workbench.editors.indexlists;

import java.beans.PropertyVetoException;

import javax.swing.table.AbstractTableModel;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.DefaultIndex;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.resources.Resources;

public class AbstractIndexListTableModel extends AbstractTableModel {

	EcolegoIndexList indexList;

	public int getColumnCount() {
		return 2;
	}

	public int getRowCount() {
		if (indexList != null) {
			if (indexList.isSubSet()) {
				return indexList.getRootIndexList().size();
			} else
				return indexList.size();
		} else
			return 0;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if (indexList.isSubSet()) {
			IIndex superIndex = indexList.getRootIndexList().get(rowIndex);

			switch (columnIndex) {
			case 0:
				return indexList.getByName(superIndex.getName()) != null;
			case 1:
				return superIndex;
			}
		} else
			switch (columnIndex) {
			case 0:
				return rowIndex;
			case 1:
				return indexList.get(rowIndex);
			}
		return null;
	}

	public void setIndexList(EcolegoIndexList indexList) {
		this.indexList = indexList;
		this.fireTableStructureChanged();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (indexList.isSubSet())
			return columnIndex == 0;
		else
			return columnIndex == 1;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (indexList.isSubSet())
			switch (columnIndex) {
			case 0:
				return Boolean.class;
			case 1:
				return String.class;
			}
		else
			switch (columnIndex) {
			case 0:
				return Integer.class;
			case 1:
				return String.class;
			}
		return null;
	}

	public String getColumnName(int column) {
		if (indexList != null)
			if (indexList.isSubSet())
				switch (column) {
				case 0:
					return "";
				case 1:
					return EcolegoLabels.INDEX_TYPE;
				}
			else
				switch (column) {
				case 0:
					return EcolegoLabels.NO;
				case 1:
					return EcolegoLabels.NAME;
				}
		return null;
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		if (indexList.isSubSet()) {
			Boolean b = (Boolean) value;
			IIndex superSetIndex = indexList.getRootIndexList().get(rowIndex);
			if (b == true)
				addIndex(superSetIndex);
			else
				indexList.remove(indexList.getByName((superSetIndex.getName())));
		} else
			try {
				String name = (String) value;
				// A rename is applied only if no index has the new name yet; renaming an index to
				// its current name finds that index itself, so nothing happens.
				if (indexList.getByName(name) == null) {
					try {
						Object row = indexList.get(rowIndex);
						IDataObject dob = (IDataObject) row;
						dob.setName(name);
					} catch (PropertyVetoException e) {
						EcolegoDialogs.showNameInvalid(null, e.getMessage());
					}
				}
			} catch (Exception e) {
				// A vetoed name shows a dialog instead. Any other failure, such as a value that is
				// not a String, is logged here.
				Resources.log("Exception", e);
				e.printStackTrace();
			}
		// The cell-updated event is fired even when the rename was skipped or failed.
		this.fireTableCellUpdated(rowIndex, columnIndex);
	}

	/**
	 * Inserts a copy of a root index at the position that keeps the subset in root order. Example:
	 * root [a,b,c,d] and subset [a,d]; adding c scans a and b, finds only a in the subset, so
	 * subCursor is 1 and the result is [a,c,d].
	 */
	public void addIndex(IIndex superSetIndex) {
		int subCursor = 0;
		EcolegoIndexList superSet = indexList.getRootIndexList();
		// Count the preceding root indices already in the subset to find the insert position
		for (int superCursor = 0; superCursor < superSet.indexOf(superSetIndex); superCursor++) {
			if (indexList.getByName(superSet.get(superCursor).getName()) != null)
				subCursor++;
		}
		// The subset gets a new DefaultIndex copied from the root index, not the root index
		// itself, so the argument has to be a DefaultIndex.
		DefaultIndex subSetIndex = new DefaultIndex((DefaultIndex) superSetIndex);
		indexList.add(subCursor, subSetIndex);
	}

	public void refresh() {
		this.fireTableDataChanged();
	}

	/**
	 * Shifts the indices at the given positions by steps, keeping their relative order; positions
	 * must be ascending and every target in range, and the array is rewritten in place with the
	 * new positions. Example: [a,b,c,d] with positions [1,2] and steps 1 saves b and c, removes
	 * them to give [a,d], turns the positions into [2,3], and reinserts them to give [a,d,b,c].
	 */
	public void move(int[] indices, int steps) {
		IIndex[] values = new IIndex[indices.length];
		for (int i = 0; i < indices.length; i++) {
			values[i] = indexList.get(indices[i]);
		}
		// Removing from the highest position down keeps the lower positions pointing at the right
		// entries.
		for (int i = indices.length - 1; i >= 0; i--) {
			indexList.remove(indices[i]);
			indices[i] += steps;
		}
		for (int i = 0; i < indices.length; i++) {
			indexList.add(indices[i], values[i]);
		}
		this.fireTableDataChanged();
	}
}
