/*
 * Table whose rows are time points: every row and column info comes from a private factory that
 * makes TimeRowInfo and TimeColumnInfo. The time-series settings are only forwarded to that row
 * info, which rebuilds the time points. A result-model data change rebuilds the rows before the
 * base table is notified.
 */
package se.belbezo.ecolego.presentation;

import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;

public class TimeTable extends Table {

	TimeColumnFactory factory;

	public TimeTable(TimeTable d) {
		super(d);
	}

	public TimeTable(String name) {
		// A null list leaves the row info's own time series list as it is.
		this(name, null);
	}

	public TimeTable(String name, TimeSeriesList timeSeriesList) {
		super(name);
		if (timeSeriesList != null)
			getRowInfo().setTimeSeriesList(timeSeriesList);
	}

	public TimeSeriesList getTimeSeriesList() {
		return getRowInfo().getTimeSeriesList();
	}

	public void setTimeSeriesList(TimeSeriesList timeSeries) {
		getRowInfo().setTimeSeriesList(timeSeries);
	}

	public boolean isIncludeSolverTimePoints() {
		return getRowInfo().isIncludeSolverTimePoints();
	}

	public void setIncludeSolverTimePoints(boolean includeSolverTimePoints) {
		getRowInfo().setIncludeSolverTimePoints(includeSolverTimePoints);
	}

	@Override
	public void notifyDataChanged(ResultModelEvent event) {
		// Time points are rebuilt first so that the base table's handling of the event sees the
		// new rows.
		getRowInfo().notifyDataChanged();
		super.notifyDataChanged(event);
	}

	@Override
	public IColumnFactory getColumnFactory() {
		// Created on first use and reused. It supplies the TimeRowInfo that the getRowInfo cast
		// relies on.
		if (factory == null)
			factory = new TimeColumnFactory();
		return factory;
	}

	@Override
	public TimeRowInfo getRowInfo() {
		return (TimeRowInfo) super.getRowInfo();
	}

	private static class TimeColumnFactory implements IColumnFactory {

		public IColumnInfo copyColumnInfo(IColumnInfo info) {
			return new TimeColumnInfo((TimeColumnInfo) info);
		}

		public IRowInfo copyRowInfo(IRowInfo info) {
			return new TimeRowInfo(info);
		}

		public IColumnInfo createColumnInfo(String name) {
			return new TimeColumnInfo(name);
		}

		public IRowInfo createRowInfo(String name) {
			return new TimeRowInfo(name);
		}

	}

}
