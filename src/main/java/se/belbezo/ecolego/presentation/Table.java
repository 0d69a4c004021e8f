/*
 * An abstract results table that holds one row descriptor and a list of column descriptors, each
 * reading its values from the ResultModel of the parent TablesModel. Subclasses supply the column
 * factory. Every descriptor handed in is copied through that factory and reparented to this table,
 * so the table owns its descriptors. Result changes clear cached column data and fire
 * tableDataChanged, while structural edits fire tableColumnsChanged. A DecimalFormat seeded from
 * preferences, highlight flags and boundary conditions control how values are shown.
 */
package se.belbezo.ecolego.presentation;

import java.beans.PropertyVetoException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import se.belbezo.ecolego.presentation.model.TablesModel;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.facilialib.domain.common.DefaultDataObject;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.math.common.BoundaryConditions;

public abstract class Table extends DefaultDataObject {

	public static final String SCIENTIFIC_FORMAT_PATTERN = "0.E0";

	public static final String DECIMAL_FORMAT_PATTERN = "0.0";

	IRowInfo rowInfo;
	List<IColumnInfo> columnInfos;
	DecimalFormat format;

	boolean highlightHighest;

	boolean highlightLowest;
	private boolean highlightFirst;
	boolean highlightConditions;
	BoundaryConditions conditions;
	List<IEcolegoTableListener> listeners;


	public Table(Table table) {
		super(table);
	}


	public Table(String name) {
		super(name);

		// The digit count fixes both the minimum and the maximum fraction digits, so with 3 every
		// value shows three decimals, for example 1.500.
		String pattern = Resources.getStringPreference("table.pattern");
		int noDigits = Resources.getIntPreference("table.no-digits");
		format = new DecimalFormat(pattern);
		format.setMinimumFractionDigits(noDigits);
		format.setMaximumFractionDigits(noDigits);
		// The row info is set before columnInfos exists, which is why clearData tolerates a null
		// list. The call also reaches the subclass factory during construction.
		setRowInfo(getColumnFactory().createRowInfo(null));
		columnInfos = new ArrayList<IColumnInfo>();
	}

	
	public DecimalFormat getFormat() {
		return format;
	}
	
	public void setFormat(DecimalFormat format) {
		this.format = format;
	}

	public void setFormatFractionDigits(int digits) {
		format.setMaximumFractionDigits(digits);
		format.setMinimumFractionDigits(digits);
	}
	
	public boolean isScientificFormat() {
		String pattern = format.toPattern();
		// The scientific pattern "0.E0" contains E and the decimal pattern "0.0" does not, so
		// these two methods always return opposite results.
		return pattern.contains("E");
	}

	public boolean isDecimalFormat() {
		String pattern = format.toPattern();
		return !pattern.contains("E");
	}
	
	public boolean isHighlightHighest() {
		return highlightHighest;
	}
	
	public void setHighlightHighest(boolean highlightHighest) {
		this.highlightHighest = highlightHighest;
	}
	
	public void setHighlightFirst(boolean highlightFirst) {
		this.highlightFirst = highlightFirst;
	}
	
	public boolean isHighlightFirst() {
		return highlightFirst;
	}

	public boolean isHighlightLowest() {
		return highlightLowest;
	}
	
	public void setHighlightLowest(boolean highlightLowest) {
		this.highlightLowest = highlightLowest;
	}
	
	public boolean isHighlightConditions() {
		return highlightConditions;
	}

	public void setHighlightConditions(boolean highlightConditions) {
		this.highlightConditions = highlightConditions;
	}
	
	public BoundaryConditions getConditions() {
		return conditions;
	}
	
	public void setConditions(BoundaryConditions conditions) {
		this.conditions = conditions;
	}

	public void setScientific() {
		// applyPattern takes the fraction digits from the pattern, so call setFormatFractionDigits
		// afterwards to keep a chosen precision.
		format.applyPattern(SCIENTIFIC_FORMAT_PATTERN);
	}


	public void setParent(IModelNode parent) {
		super.setParent(parent);
		// Attaching to a parent triggers a full refresh against the new result model. Detaching
		// with null triggers none.
		if(parent != null) notifyDataChanged(ResultModelEvent.ALL_CHANGED);
	}

	public TablesModel getParent() {
		return (TablesModel)super.getParent();
	}
	
	public ResultModel getResultModel() {
		if(getParent() == null) return null;
		else return getParent().getResultModel();
	}
	
	public abstract IColumnFactory getColumnFactory();

	public boolean equals(Object other) {
		// Equality is identity, so two tables with the same content are still distinct.
		return other == this;
	}

	public IColumnInfo getColumnInfo(int col) {
		return columnInfos.get(col);
	}
	
	public void addColumnInfo(IColumnInfo columnInfo) {
		addColumnInfo(getColumnCount(), columnInfo);
	}

	public void addColumnInfo(int index, IColumnInfo columnInfo) {
		// The column is copied, inserted and reparented, and then listeners are told that the
		// columns changed.
		IColumnInfo info = getColumnFactory().copyColumnInfo(columnInfo);
		columnInfos.add(index, info);
		info.setParent(this);
		fireTableColumnsChanged();
	}

	public void setColumnInfo(int col, IColumnInfo columnInfo) {
		IColumnInfo info = getColumnFactory().copyColumnInfo(columnInfo);
		columnInfos.set(col, info);
		info.setParent(this);
		fireTableColumnsChanged();
	}

	public IRowInfo getRowInfo() {
		return rowInfo;
	}

	public void setRowInfo(IRowInfo rowInfo) {
		// Cached column data follows the old rows, so it is cleared after the row info is
		// replaced.
		this.rowInfo = getColumnFactory().copyRowInfo(rowInfo);
		this.rowInfo.setParent(this);
		clearData();
	}
	
	protected void clearData() {
		if(columnInfos != null) {
			for(IColumnInfo info : columnInfos) {
				info.clear();
			}
		}
	}

	public void removeAllColumns() {
		if(columnInfos != null) {
			columnInfos.clear();
			fireTableColumnsChanged();
		}
	}

	public void removeColumn(int pos) {
		columnInfos.remove(pos);
		fireTableColumnsChanged();
	}

	public Object getOutput(int row, int col) {
		// Column indexes past the end return null, but the row index is not checked here.
		if(col < columnInfos.size()) {
			return columnInfos.get(col).get(row);
		}
		else return null;
	}

	public int getRowCount() {
		return getRowInfo().getSize();
	}


	public int getColumnCount() {
		return columnInfos.size();
	}

	/**
	 * Growing appends new unnamed columns, and shrinking removes columns from the end. One column
	 * event fires per change, so going from 5 to 3 removes index 4 and then index 3.
	 */
	public void setNumberOfColumns(int n) {
		if(n > getColumnCount()) {
			for(int i=getColumnCount(); i<n; i++) {
				addColumnInfo(getColumnFactory().createColumnInfo(null));
			}
		}
		else {
			for(int i=getColumnCount()-1; i>=n; i--) {
				removeColumn(i);
			}
		}
	}

	public void addIndex(Object index) {
		// Unlike setIndices, adding a single index leaves column data in place.
		rowInfo.addIndex(index);
	}

	public void setIndices(List indices) {
		// The indices are appended to those already present, not put in their place.
		for(Object index : indices) rowInfo.addIndex(index);
		clearData();
	}
	
	/**
	 * The source's row info and columns are copied again through this table's factory. The format
	 * is rebuilt from the source's pattern and digit count, so the two tables do not share a
	 * DecimalFormat.
	 */
	public void update(Object source) throws PropertyVetoException {
		super.update(source);
		if(columnInfos == null) {
			columnInfos = new ArrayList();
		}
		Table table = (Table)source;
		setRowInfo(table.rowInfo);
		columnInfos.clear();
		for(IColumnInfo info : table.columnInfos) addColumnInfo(info);
		int digits = table.getFormat().getMaximumFractionDigits();
		String pattern = table.getFormat().toPattern();
		setFormat(new DecimalFormat(pattern));
		setFormatFractionDigits(digits);
	}
	
	public void notifyDataChanged(ResultModelEvent event) {
		boolean changed = false;
		// A null context means everything changed, so every column is cleared. Otherwise only
		// columns whose output lies in the new or the old context are cleared, which covers a
		// context that was replaced.
		if(event.getContextReference() == null) {
			clearData();
			changed = true;
		}
		else {
			ContextReference ctxRef = event.getContextReference();
			ContextReference old = event.getOldContextReference();
			for(IColumnInfo info : columnInfos) {
				if(info.getOutputReference() != null) {
					ContextReference c = info.getOutputReference().getContextId();
					if(c.equals(ctxRef) || c.equals(old)) {
						info.clear();
						changed = true;
					}
				}
			}
		}
		// Listeners are notified only when at least one column was cleared.
		if(changed) fireTableDataChanged();
	}
	
	
	public void addTableListener(IEcolegoTableListener listener) {
		if(listeners == null) listeners = new ArrayList<IEcolegoTableListener>();
		listeners.add(listener);
	}
	
	public void removeTableListener(IEcolegoTableListener listener) {
		listeners.remove(listener);
	}
	
	public void setFormat(String pattern, Integer digits) {
		DecimalFormat previewFormat = getFormat();
		// The existing format is changed in place, and only when the digit count or the pattern
		// differs.
		if(digits != previewFormat.getMaximumFractionDigits() || !pattern.equals(previewFormat.toPattern())) {
			previewFormat.applyPattern(pattern);
			previewFormat.setMaximumFractionDigits(digits);
			previewFormat.setMinimumFractionDigits(digits);
		}
	}
	
	public void fireTableDataChanged() {
		if(listeners != null) {
			// Because iteration runs from the end, a listener that removes itself during the
			// callback does not cause any other listener to be skipped.
			for(int i=listeners.size()-1; i >= 0; i--) {
				listeners.get(i).tableDataChanged();
			}
		}
	}

	public void fireTableColumnsChanged() {
		if(listeners != null) {
			for(int i=listeners.size()-1; i >= 0; i--) {
				listeners.get(i).tableColumnsChanged();
			}
		}
	}


}
