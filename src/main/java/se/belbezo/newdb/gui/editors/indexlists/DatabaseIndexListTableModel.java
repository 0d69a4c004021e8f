package se.belbezo.newdb.gui.editors.indexlists;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.newdb.domain.DatabaseIndex;
import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.DatabaseIndexList.IndexListType;

/**
 * The indices of an index list being edited. For a SUBSET list the rows are the parent's indices,
 * each with a check box telling whether it belongs to the subset; otherwise the rows are the
 * list's own indices.
 */
@SuppressWarnings("serial")
public class DatabaseIndexListTableModel extends AbstractTableModel {

	private final List<DatabaseIndex> indices = new ArrayList<DatabaseIndex>();

	private final List<DatabaseIndex> parentIndices = new ArrayList<DatabaseIndex>();

	private final List<DatabaseIndex> selected = new ArrayList<DatabaseIndex>();

	private IndexListType type = IndexListType.NONE;

	/**
	 * Starts editing the list; null for a new list.
	 */
	public void setIndexList(DatabaseIndexList list) {
		indices.clear();
		selected.clear();
		if (list != null) {
			indices.addAll(list.getIndices());
			selected.addAll(list.getIndices());
		}
		fireTableStructureChanged();
	}

	public void setType(IndexListType type) {
		this.type = type != null ? type : IndexListType.NONE;
		fireTableStructureChanged();
	}

	public void setParent(DatabaseIndexList parent) {
		parentIndices.clear();
		if (parent != null)
			parentIndices.addAll(parent.getIndices());
		fireTableDataChanged();
	}

	private boolean isSubset() {
		return type == IndexListType.SUBSET;
	}

	private List<DatabaseIndex> rows() {
		return isSubset() ? parentIndices : indices;
	}

	public void add(DatabaseIndex index) {
		indices.add(index);
		fireTableRowsInserted(indices.size() - 1, indices.size() - 1);
	}

	public boolean contains(String name) {
		for (DatabaseIndex index : rows()) {
			if (index.getName().equals(name))
				return true;
		}
		return false;
	}

	/**
	 * The indices of the list: the checked parent indices of a subset, else the rows.
	 */
	public List<DatabaseIndex> getIndices() {
		if (!isSubset())
			return new ArrayList<DatabaseIndex>(indices);
		List<DatabaseIndex> result = new ArrayList<DatabaseIndex>();
		for (DatabaseIndex index : parentIndices) {
			if (selected.contains(index))
				result.add(index);
		}
		return result;
	}

	@Override
	public int getRowCount() {
		return rows().size();
	}

	@Override
	public int getColumnCount() {
		return isSubset() ? 2 : 1;
	}

	@Override
	public String getColumnName(int column) {
		return column == 0 ? Labels.NAME : Labels.SELECTED;
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return column == 0 ? String.class : Boolean.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 1;
	}

	@Override
	public Object getValueAt(int row, int column) {
		DatabaseIndex index = rows().get(row);
		return column == 0 ? index.getName() : selected.contains(index);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		DatabaseIndex index = rows().get(row);
		selected.remove(index);
		if (Boolean.TRUE.equals(value))
			selected.add(index);
		fireTableCellUpdated(row, column);
	}
}
