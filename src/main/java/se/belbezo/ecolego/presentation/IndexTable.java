/*
 * A table whose rows are index names. Adding or replacing a column, or any change to the result
 * data, makes its IndexRowInfo recompute the row set. Its factory produces index-specific column
 * and row descriptors, and the row info is cast to IndexRowInfo throughout.
 */
package se.belbezo.ecolego.presentation;

import se.belbezo.ecolego.simulation.model.ResultModelEvent;

public class IndexTable extends Table {
	IndexColumnFactory factory;
	public IndexTable(String name) {
		super(name);
	}

	public IndexTable(Table d) {
		super(d);
	}

	// Update row info when columns change
	@Override
	public void addColumnInfo(IColumnInfo columnInfo) {
		// The column is stored first so that the regenerated rows include its indices.
		super.addColumnInfo(columnInfo);
		((IndexRowInfo)getRowInfo()).notifyDataChanged();
	}

	// Update row info when columns change
	@Override
	public void setColumnInfo(int col, IColumnInfo columnInfo) {
		super.setColumnInfo(col, columnInfo);
		((IndexRowInfo)getRowInfo()).notifyDataChanged();
	}

	/**
	 * Rows are regenerated before the superclass handles the event, so that handling sees the new
	 * row set.
	 */
	@Override
	public void notifyDataChanged(ResultModelEvent event) {
		((IndexRowInfo) getRowInfo()).notifyDataChanged();
		super.notifyDataChanged(event);
	}

	@Override
	public IColumnFactory getColumnFactory() {
		// Created once per table, on the first request.
		if (factory == null) {
			factory = new IndexColumnFactory();
		}
		return factory;
	}

	private static class IndexColumnFactory implements IColumnFactory {
		/**
		 * Copies require the index-specific types, or the casts fail.
		 */
		public IColumnInfo copyColumnInfo(IColumnInfo info) {
			return new IndexColumnInfo((IndexColumnInfo) info);
		}

		public IRowInfo copyRowInfo(IRowInfo info) {
			return new IndexRowInfo(info);
		}

		public IColumnInfo createColumnInfo(String name) {
			return new IndexColumnInfo(name);
		}

		public IRowInfo createRowInfo(String name) {
			return new IndexRowInfo(name);
		}
	}
}
