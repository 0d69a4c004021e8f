/*
 * A Table whose column and row descriptors are RawDataColumnInfo and RawDataRowInfo objects, made
 * by a lazily created factory that Table calls whenever it creates or copies a descriptor. When
 * result data changes, the row descriptor is told first, and then Table clears the affected
 * columns and notifies listeners.
 */
package se.belbezo.ecolego.presentation;

import se.belbezo.ecolego.simulation.model.ResultModelEvent;

public class RawDataTable extends Table {
	
	RawDataColumnFactory factory;
	
	public RawDataTable(String name) {
		super(name);
	}
	
	public RawDataTable(Table table) {
		super(table);
	}
	
	/**
	 * Return a column factory creating RawDataColumnInfo and RawDataRowInfo
	 * objects
	 */
	public IColumnFactory getColumnFactory() {
		// The null check lets Table's constructor use the factory before this class's constructor
		// body runs. The field has no initializer, so the instance created then is kept.
		if(factory == null) factory = new RawDataColumnFactory();
		return factory;
	}
	
	public void notifyDataChanged(ResultModelEvent event) {
		((RawDataRowInfo)getRowInfo()).notifyDataChanged();
		super.notifyDataChanged(event);
	}
	
	private static class RawDataColumnFactory implements IColumnFactory {
		public RawDataColumnInfo copyColumnInfo(IColumnInfo columnInfo) {
			// The given column must be a RawDataColumnInfo, or the cast fails. A new copy is
			// returned so the table owns its own instance.
			return new RawDataColumnInfo((RawDataColumnInfo)columnInfo);
		}
		public RawDataRowInfo copyRowInfo(IRowInfo rowInfo) {
			return new RawDataRowInfo(rowInfo);
		}
		public RawDataColumnInfo createColumnInfo(String name) {
			return new RawDataColumnInfo(name);
		}
		public RawDataRowInfo createRowInfo(String name) {
			return new RawDataRowInfo(name);
		}
	}
	
}
