package se.belbezo.ecolego.ui.workbench.editors.blocks;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.TimeSeries;
import se.belbezo.ecolego.domain.TimeSeriesEntry;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.ui.workbench.editors.IValuePanelTableModel;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.domain.time.ETimePointMode;
import se.belbezo.facilialib.domain.time.TimePointValue;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.util.ArrayUtil;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * A model that wraps a TimeSeries and allows display. The model has two
 * columns, time and value, and one row for every time point in the
 * TimeSeriesEntry plus an empty row for adding new time points. Changes in the
 * values are delegated to the entry, while setIndices selects the entry of the
 * time series that is displayed. The table model also handles addition and
 * removal of rows in <code>setValueAt</code>.
 * 
 */
public class TimeSeriesTableModel extends AbstractTableModel implements IValuePanelTableModel<TimeSeriesEntry> {

	/** The time series whose entry are displayed */
	TimeSeries timeSeries;
	/** The time series entry that is displayed */
	TimeSeriesEntry entry;
	/** The index that resolved to the current entry */
	Object[] indices;
	/** All the time points for the entry */
	List<TimePointValue> time;
	/** True if the editing of an entry is in progress */
	boolean editInProgress;

	boolean editable = true;

	/**
	 * Clears the entry and time list when the container is null. Otherwise it starts with an index
	 * array sized to the series dimension, with every slot null. The structure change is fired
	 * because the column names depend on the series.
	 */
	public void setContainer( EntryDataObject<TimeSeriesEntry> t ) {
		timeSeries = (TimeSeries) t;
		if (t == null) {
			setIndices( null );
		} else {
			setIndices( new Object[timeSeries.getDimension()] );
		}
		fireTableStructureChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	public EntryDataObject<TimeSeriesEntry> getContainer() {
		return timeSeries;
	}

	/**
	 * Sets the index of the entry that is to be used for the table
	 * 
	 * @param indices the index
	 */
	public void setIndices( Object[] indices ) {
		this.indices = indices;
		// The time list is rebuilt as a new list on each call. Row edits can then reorder it
		// without going through the entry's own time points.
		if (indices != null && timeSeries != null) {
			entry = timeSeries.get( ArrayUtil.trim( indices ) );
			if (entry != null) {
				time = new ArrayList<TimePointValue>();
				ETimePointMode mode = timeSeries.getTimePointMode();
				for (long date : entry.getTimePoints()) {
					time.add( new TimePointValue( date ) );
				}
			} else {
				time = null;
			}
		} else {
			entry = null;
			time = null;
		}
		fireTableStructureChanged();
	}

	public void setEditable( boolean editable ) {
		this.editable = editable;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getRowCount() {
		// Gives 0 rows without a series and 1 row (the empty add row) when no entry exists for the
		// indices. Otherwise there is one row per time point plus the trailing empty row.
		if (timeSeries == null) return 0;
		if (entry == null) return 1;
		return time.size() + 1;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class<?> getColumnClass( int col ) {
		if (col == 0) {
			return TimePointValue.class;
		}
		return Double.class;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getColumnCount() {
		return 2;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isCellEditable( int row, int col ) {
		// A value cell is editable only once its row has a time point, so the trailing empty row
		// must get its time first.
		return editable && (col == 0 || getValueAt( row, 0 ) != null);
	}

	@Override
	public String getColumnName( int col ) {
		switch (col) {
			case 0:
				if (timeSeries == null) return Labels.DATE;
				boolean argument = timeSeries != null && timeSeries.isUseArgumentAsLookup();
				if (argument) {
					FunctionParameterMetadata<Double> arg = timeSeries.getArgument( 0 );
					return arg.getName();
				} else {
					ETimePointMode mode = timeSeries.getTimePointMode();
					return mode != null ? mode.toString() : "";
				}
			case 1:
				if (timeSeries != null) {
					IUnit unit = DomainUtil.getUnit( timeSeries, indices );
					if (unit != null) return "<html>" + Labels.VALUE + " (" + UnitFactory.createHTML( unit, false ) + ")</html>";
				}
				return Labels.VALUE;
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getValueAt( int row, int col ) {
		if (entry != null) {
			if (row < time.size()) {
				TimePointValue t = time.get( row );
				if (col == 0) {
					return t;

				} else {
					// The value is looked up by the time point's long value, not by row.
					if (t != null) return entry.getLookupValue( t.getValue() );
				}
			}
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setValueAt( Object value, int row, int col ) {
		// A non-null value edits or adds data, and a null value deletes it.
		if (value != null) {
			// Values has changed
			if (entry == null) createEntry();
			if (col == 0) {
				TimePointValue timePoint = (TimePointValue) value;
				Long t = timePoint.getValue();
				// Time has changed
				if (row == time.size()) {
					if (time.contains( timePoint )) {
						// Date already in the table
						return;
					}
					// Finds the first position whose time is not less than t, which keeps the list
					// ascending. For example, with times 10, 20, 30 and t = 25, i ends at 2.
					int i = 0;
					for (i = 0; i < time.size(); i++) {
						if (time.get( i ) != null && t > time.get( i ).getValue()) continue;
						break;
					}
					// Added a row
					time.add( i, timePoint );
					// A new time point starts with a null value.
					entry.add( t, null );
					fireTableRowsInserted( i, i );
				} else {
					if (time.contains( timePoint )) {
						// Date already in the table
						return;
					}
					// Moving a time point removes it and re-inserts it at its sorted position with
					// its old value. Separate delete and insert events are fired because the row
					// may change position.
					TimePointValue removedTimePoint = time.remove( row ); // Remove old time
					Double removedValue = entry.remove( removedTimePoint.getValue() );
					fireTableRowsDeleted( row, row );
					int i;
					for (i = 0; i < time.size(); i++) {
						if (t > time.get( i ).getValue()) continue;
						break;
					}
					time.add( i, timePoint );
					entry.add( t, removedValue );
					fireTableRowsInserted( i, i );
				}
			} else {
				// Value has changed
				TimePointValue t = time.get( row );
				if (t != null) {
					entry.add( t.getValue(), (Double) value );
					fireTableCellUpdated( row, col );
				}
			}
		} else if (time != null) {
			// A null on the trailing empty row is ignored.
			if (row < time.size()) {
				// Removes a row
				if (col == 0) {
					TimePointValue removed = time.remove( row );
					entry.remove( removed.getValue() );
					fireTableRowsDeleted( row, row );
				} else {
					// Null value
					TimePointValue t = time.get( row );
					if (t != null) {
						entry.remove( t.getValue() );
						fireTableCellUpdated( row, col );
					}
				}
			}
		}

	}

	/**
	 * Registers the entry under the same trimmed indices that setIndices uses for lookup.
	 */
	private void createEntry() {
		if (entry == null) {
			entry = new TimeSeriesEntry();
			time = new ArrayList<TimePointValue>();
			timeSeries.put( entry, ArrayUtil.trim( indices ) );
		}
	}

	/**
	 * Informs that an edit is in progress. Edit in progress prevents the model
	 * from firing table changed events
	 * 
	 * @param b true if edit is in progress
	 */
	public void setEditInProgress( boolean b ) {
		// Only the switch back to false fires a full data change, which covers every event
		// suppressed in between.
		if (editInProgress != b) {
			editInProgress = b;
			if (!editInProgress) {
				fireTableDataChanged();
			}
		}

	}

	/**
	 * Checks if an edit is in progress
	 * 
	 * @return true if edit is in progress
	 */
	public boolean isEditInProgress() {
		return editInProgress;
	}

	/**
	 * Prevents the model from firing table changed events when an edit is in
	 * progress
	 */
	@Override
	public void fireTableChanged( TableModelEvent e ) {
		// All events are held back while editing, including structure changes.
		if (!isEditInProgress()) {
			super.fireTableChanged( e );
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void refresh() {
		// Re-reads the entry for the current indices and discards the local time list.
		setIndices( indices );
	}

}
