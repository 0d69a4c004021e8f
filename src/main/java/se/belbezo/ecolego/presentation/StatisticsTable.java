/*
 * A Table whose columns compute statistics. A lazily created factory supplies StatisticsColumnInfo
 * and StatisticsRowInfo objects, and Table calls it whenever it creates or copies a descriptor.
 */
package se.belbezo.ecolego.presentation;

public class StatisticsTable extends Table {
	
	StatisticsColumnFactory factory;
	
	public StatisticsTable(String name) {
        super(name);
    }
	
	public StatisticsTable(Table table) {
		super(table);
	}
	
	/**
	 * Return a column factory creating StatisticsColumnInfo and StatisticsRowInfo
	 * objects
	 */
	public IColumnFactory getColumnFactory() {
		// Created on first use because Table's constructor calls this method before this class's
		// constructor body runs.
		if(factory == null) factory = new StatisticsColumnFactory();
		return factory;
	}
	
	private static class StatisticsColumnFactory implements IColumnFactory {
		public IColumnInfo copyColumnInfo(IColumnInfo columnInfo) {
			// The source must be a StatisticsColumnInfo, or the cast fails.
			return new StatisticsColumnInfo((StatisticsColumnInfo)columnInfo);
		}
		public IRowInfo copyRowInfo(IRowInfo rowInfo) {
			return new StatisticsRowInfo(rowInfo);
		}
		public IColumnInfo createColumnInfo(String name) {
			return new StatisticsColumnInfo(name);
		}
		public IRowInfo createRowInfo(String name) {
			return new StatisticsRowInfo(name);
		}
	}
	
}
