/*
 * Adapts a Table to Swing's table model. Column 0 shows the row info, and each later view column c
 * maps to table column c - 1. The adapter registers itself as a listener on the wrapped table. On
 * each data or column change it rebuilds cached maps that link each table column to the row
 * holding its largest and smallest value, then fires a structure change. Highlighter predicates
 * read these caches through isHighestValue and isLowestValue, which take view-style column
 * indices. Most mutators call the table directly, so a table must have been set first.
 */
package se.belbezo.ecolego.ui.workbench.views.table;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import se.belbezo.ecolego.presentation.IColumnInfo;
import se.belbezo.ecolego.presentation.IEcolegoTableListener;
import se.belbezo.ecolego.presentation.IRowInfo;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.math.common.BoundaryConditions;

public class ResultTableModelAdapter extends AbstractTableModel implements
		IEcolegoTableListener {

	Table table;
	/**
	 * Keys are zero-based table column indices and values are row indices. The map is null while
	 * highlighting of highest values is off or no table is set; lowestValues follows the same
	 * rule.
	 */
	Map<Integer, Integer> highestValues;
	Map<Integer, Integer> lowestValues;

	public ResultTableModelAdapter(Table table) {
		setData(table);
	}

	public ResultTableModelAdapter() {
		/* NOP */
	}

	@Override
	public int getColumnCount() {
		// One extra leading column holds the row labels, so a table with 3 columns gives 4 here.
		return table == null ? 0 : 1 + table.getColumnCount();
	}

	@Override
	public int getRowCount() {
		return table == null ? 0 : table.getRowCount();
	}

	@Override
	public Class<?> getColumnClass(int col) {
		// Every column except the label column is reported as Double, which matches the Double
		// casts used when scanning for extremes and conditions.
		if (col == 0)
			return table.getRowInfo().getRowClass();
		return Double.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (table == null)
			return null;
		if (columnIndex == 0)
			return table.getRowInfo().get(rowIndex);
		// The index shifts past the label column, so view column 2 reads table column 1.
		return table.getOutput(rowIndex, columnIndex - 1);
	}

	@Override
	public String getColumnName(int columnIndex) {
		if (table == null)
			return "";
		if (columnIndex == 0)
			return table.getRowInfo().toString();
		return table.getColumnInfo(columnIndex - 1).toString();
	}

	public void setNumberOfColumns(int count) {
		if (table == null || table.getColumnCount() == count)
			return;
		table.setNumberOfColumns(count);
	}

	public void addColumn() {
		if (table != null)
			table.addColumnInfo(table.getColumnFactory().createColumnInfo(null));
	}

	public void removeColumn(int index) {
		if (table != null)
			table.removeColumn(index);
	}

	public void cloneColumn(int index) {
		if (table != null) {
			IColumnInfo oldInfo = table.getColumnInfo(index);
			if (oldInfo == null)
				return;
			IColumnInfo info = table.getColumnFactory().copyColumnInfo(oldInfo);
			table.addColumnInfo(index, info);
		}
	}

	public void setRowInfo(IRowInfo info) {
		table.setRowInfo(info);
		fireTableStructureChanged();
	}

	/**
	 * The model detaches from the previous table before attaching to the new one, so only the
	 * current table's events reach it. Caches are rebuilt before the structure event, so renderers
	 * see highlights that match the new data.
	 */
	public void setData(Table table) {
		if (this.table != null)
			this.table.removeTableListener(this);
		this.table = table;
		if (this.table != null)
			table.addTableListener(this);
		configureHighlighterCache();
		fireTableStructureChanged();
	}

	public void setColumnInfo(int col, IColumnInfo info) {
		// col is a view index, so it is reduced by one for the table.
		table.setColumnInfo(col - 1, info);
		fireTableStructureChanged();
	}

	@Override
	public void tableDataChanged() {
		configureHighlighterCache();
		fireTableStructureChanged();
	}

	@Override
	public void tableColumnsChanged() {
		configureHighlighterCache();
		fireTableStructureChanged();
	}

	private void configureHighlighterCache() {
		configureHighestValueCache();
		configureLowestValueCache();
	}

	private void configureLowestValueCache() {
		// The cache is cleared first, so a missing table or disabled flag leaves no stale
		// highlight behind.
		lowestValues = null;
		if (table == null || !table.isHighlightLowest())
			return;
		lowestValues = new HashMap<Integer, Integer>();
		for (int col = 0; col < table.getColumnCount(); col++) {
			IColumnInfo colInfo = table.getColumnInfo(col);
			if (colInfo != null) {
				Integer row = findMinimum(col);
				if (row != null)
					lowestValues.put(col, row);
			}
		}

	}

	private void configureHighestValueCache() {
		highestValues = null;
		if (table == null || !table.isHighlightHighest())
			return;
		highestValues = new HashMap<Integer, Integer>();
		for (int col = 0; col < table.getColumnCount(); col++) {
			IColumnInfo colInfo = table.getColumnInfo(col);
			if (colInfo != null) {
				Integer row = findMaximum(col);
				if (row != null)
					highestValues.put(col, row);
			}
		}
	}

	private Integer findMaximum(int col) {
		// Only strictly greater values replace the current maximum, so on ties the earliest row is
		// kept: values 3, 5, 5 give row 1. Null cells are skipped, and an empty or all-null column
		// returns null and gets no cache entry.
		double max = -Double.MAX_VALUE;
		Integer maxRow = null;
		for (int row = 0; row < table.getRowCount(); row++) {
			Double value = (Double) table.getOutput(row, col);
			if (value != null && value > max) {
				max = value;
				maxRow = row;
			}
		}
		return maxRow;
	}

	private Integer findMinimum(int col) {
		// This mirrors findMaximum, using a strict less-than, so values 4, 2, 2 give row 1.
		double min = Double.MAX_VALUE;
		Integer minRow = null;
		for (int row = 0; row < table.getRowCount(); row++) {
			Double value = (Double) table.getOutput(row, col);
			if (value != null && value < min) {
				min = value;
				minRow = row;
			}
		}
		return minRow;
	}

	public boolean isHighestValue(int row, int col) {
		// col is a view index. Column 0 holds labels and is never highlighted, and view column 2
		// looks up table column 1.
		if (highestValues == null || col <= 0)
			return false;
		Integer highestRow = highestValues.get(col - 1);
		if (highestRow == null)
			return false;
		// The Integer is unboxed here, so rows are compared by value rather than by reference.
		return highestRow == row;
	}

	public boolean isLowestValue(int row, int col) {
		if (lowestValues == null || col <= 0)
			return false;
		Integer lowestRow = lowestValues.get(col - 1);
		if (lowestRow == null)
			return false;
		return lowestRow == row;
	}

	public boolean matchesCondition(int row, int col) {
		BoundaryConditions conditions = getConditions();
		if (conditions == null || col <= 0)
			return false;
		// This reads through getValueAt with the view index, so the value comes from table column
		// col - 1. It is cast to Double like the other data cells.
		Double value = (Double) getValueAt(row, col);
		return conditions.matches(value);
	}

	public boolean isHighlightHighest() {
		return table.isHighlightHighest();
	}

	public boolean isHighlightLowest() {
		return table.isHighlightLowest();
	}

	public void setHighlightHighest(boolean highlightHighest) {
		table.setHighlightHighest(highlightHighest);
		// Only the highest-value cache is rebuilt, and no table event is fired here.
		configureHighestValueCache();
	}

	public void setHighlightFirst(boolean highlightFirst) {
		// No cache depends on this flag, so nothing is recomputed.
		table.setHighlightFirst(highlightFirst);
	}

	public void setHighlightLowest(boolean highlightLowest) {
		table.setHighlightLowest(highlightLowest);
		configureLowestValueCache();
	}

	public BoundaryConditions getConditions() {
		return table.getConditions();
	}

	public boolean isHighlightConditions() {
		return table.isHighlightConditions();
	}

	public void setConditions(BoundaryConditions conditions) {
		table.setConditions(conditions);
	}

	public void setHighlightConditions(boolean highlightConditions) {
		table.setHighlightConditions(highlightConditions);
	}

}
