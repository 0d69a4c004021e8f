/*
 * Table model for choosing which indices of a root index list belong to a subset list: one row per
 * root index, with a checkbox showing whether an index of that name is in the subset. Ticking a
 * box inserts the index at the position that keeps the root order, and clearing it removes the
 * subset entry with that name. A snapshot of the subset, taken in setIndexList, lets a removed
 * index that is ticked again come back as its earlier object rather than as a fresh copy.
 */
package se.belbezo.ecolego.ui.workbench.editors.indexlists;

import java.util.ArrayList;
import java.util.List;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.DefaultIndex;
import se.belbezo.facilialib.domain.common.IIndex;

public class SubSetValueTableModel extends AbstractIndexListTableModel {

	/**
	 * Snapshot of the subset as set, or null when no list is set.
	 */
	List<IIndex> originalIndices;

	public void setIndexList(EcolegoIndexList indexList) {

		super.setIndexList(indexList);

		// Copied into a new list, so later adds and removes on indexList leave the snapshot
		// unchanged.
		if (indexList == null)
			originalIndices = null;
		else
			originalIndices = new ArrayList<IIndex>(indexList);

	}

	public int getRowCount() {

		// Rows follow the root list, not the subset, so every candidate index gets a checkbox.
		if (indexList != null)
			return indexList.getRootIndexList().size();
		else
			return 0;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {

		IIndex superIndex = indexList.getRootIndexList().get(rowIndex);

		switch (columnIndex) {
		case 0:
			// Membership is decided by name, not by object identity.
			return indexList.getByName(superIndex.getName()) != null;
		case 1:
			return superIndex;
		default:
			return null;
		}

	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {

		// Only the checkbox column can be edited.
		return columnIndex == 0;

	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return Boolean.class;
		case 1:
			return String.class;
		default:
			return null;
		}

	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case 0:
			return "";
		case 1:
			return EcolegoLabels.INDEX_TYPE;
		default:
			return null;
		}
	}

	public void setValueAt(Object value, int rowIndex, int columnIndex) {

		Boolean b = (Boolean) value;

		IIndex superSetIndex = indexList.getRootIndexList().get(rowIndex);

		if (b) {
			addIndex(superSetIndex);
		} else {
			// The subset entry is found by the root index's name, since it may be a different
			// object.
			indexList.remove(indexList.getByName(superSetIndex.getName()));
		}

		fireTableCellUpdated(rowIndex, columnIndex);
	}

	public void addIndex(IIndex superSetIndex) {

		// Insert at the position matching the order of the root index list
		int subCursor = 0;
		EcolegoIndexList superSet = indexList.getRootIndexList();
		// The insert position is the number of root indices before this one that are already in
		// the subset. Example: root [A,B,C,D], subset [A,D], ticking C gives indexOf 2, A counts
		// and B does not, so subCursor is 1 and the subset becomes [A,C,D].
		for (int superCursor = 0; superCursor < superSet.indexOf(superSetIndex); superCursor++) {
			if (indexList.getByName(superSet.get(superCursor).getName()) != null) {
				subCursor++;
			}
		}

		// An index of the same name from the snapshot is reused; otherwise a copy of the root
		// index is made, which needs the root index to be a DefaultIndex.
		IIndex subSetIndex = DomainUtil.getByName(superSetIndex.getName(), originalIndices);

		if (subSetIndex == null)
			subSetIndex = new DefaultIndex((DefaultIndex) superSetIndex);

		indexList.add(subCursor, subSetIndex);

	}

}
