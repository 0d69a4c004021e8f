/*
 * Backs a Swing table that pairs each model parameter reference with a database instance to update
 * from. Each row is an UpdateInfo holding the reference, the chosen instance, a doUpdate flag, an
 * equals flag and an optional dbGUID. The direction and link columns are icons derived from those
 * fields rather than stored values. Rows are added with addRow and later changed through updateRow
 * or by editing the table. An edit of the instance column reruns EcolegoDatabaseUtil.compare
 * against the database model held here, so that model should be set before such edits.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.IDatabaseModel;

public class UpdateTableModel extends AbstractTableModel {
	private static final Icon iconEquals = Resources
		.getImageIcon("se/belbezo/ecolego/resources/images/misc/Switch16.png");
	private static final Icon iconUpdate = Resources
		.getImageIcon("se/belbezo/ecolego/resources/images/misc/MoveLeft16.png");
	private static final Icon iconConnected = Resources
			.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Link16.png");
			
	/**
	 * Column indexes shared by getValueAt, getColumnName, getColumnClass and isCellEditable; the
	 * fixed 5 returned by getColumnCount must match how many there are.
	 */
	public static final int COLUMN_UPDATE = 0;
	public static final int COLUMN_PARAMETER = 1;
	public static final int COLUMN_DIRECTION = 2;
	public static final int COLUMN_INSTANCE = 3;
	public static final int COLUMN_CONNECTED = 4;
	
	/**
	 * One UpdateInfo per row, in display order; the row indexes passed to the table events are
	 * positions in this list.
	 */
	List<UpdateInfo> entries = new ArrayList<UpdateInfo>();
	BelbezoPropertyChangeSupport support = new BelbezoPropertyChangeSupport(this);
	private IDatabaseModel databaseModel;
	
	public UpdateTableModel(final IDatabaseModel databaseModel) {
		setDatabaseModel(databaseModel);
	}
	
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	public void clear() {
		entries = new ArrayList<UpdateInfo>();
		fireTableDataChanged();
	}
	
	/**
	 * Appends the row and announces only the new last index; with three rows already present, the
	 * event covers row 3 alone.
	 */
	public void addRow(final UpdateInfo row) {
		entries.add(row);
		fireTableRowsInserted(entries.size() - 1, entries.size() - 1);
	}
	
	/**
	 * Finds the row by reference identity (==), not equals, so the caller must pass the same
	 * InventoryReference object that was given to addRow. Only the first match is changed, and an
	 * unknown reference changes nothing.
	 */
	public void updateRow(InventoryReference ref, DatabaseInstance instance, boolean equals) {
		for(int i = 0; i < entries.size(); i++) {
			UpdateInfo row = entries.get(i);
			if(row.ref == ref) {
				row.instance = instance;
				row.equals = equals;
				fireTableRowsUpdated(i, i);
				break;
			}
		}
	}
	
	@Override
	public int getRowCount() {
		return (entries != null ? entries.size() : 0);
	}

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		UpdateInfo row = entries.get(rowIndex);
		
		switch(columnIndex) {
			
		case COLUMN_UPDATE:
			return row.doUpdate;
		case COLUMN_PARAMETER:
			return row.ref;
		// With no instance there is no icon; otherwise the equals flag picks the equal icon or the
		// update icon.
		case COLUMN_DIRECTION:
			if(row.instance != null)
				if(row.equals)
					return iconEquals;
				else
					return iconUpdate;
			else
				return null;
		case COLUMN_INSTANCE:
			return row.instance;
		// The link icon shows whenever the row holds a dbGUID, whichever instance is selected.
		case COLUMN_CONNECTED:
			if(row.dbGUID != null)
				return iconConnected;
			else
				return null;
		}
		
		return null;
	}
	/**
	 * Returns null instead of throwing for an index at or past the end of the list.
	 */
	public UpdateInfo getEntryAt(final int row) {
		return  entries != null && entries.size() > row ? entries.get(row) : null;
	}
	
	public void removeParameter(EcolegoParameter parameter) {

	}

	@Override
	public String getColumnName(int column) {
		switch(column) {
	
		case COLUMN_UPDATE:
			return " ";
		case COLUMN_PARAMETER:
			return EcolegoLabels.EXPORT;
		case COLUMN_DIRECTION:
			return " ";
		case COLUMN_INSTANCE:
			return EcolegoLabels.DATABASE;
		case COLUMN_CONNECTED:
			return " ";
		}
		
		return null;
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch(columnIndex) {
		
		case COLUMN_UPDATE:
			return Boolean.class;
		case COLUMN_PARAMETER:
			return InventoryReference.class;
		case COLUMN_DIRECTION:
			return Icon.class;
		case COLUMN_INSTANCE:
			return DatabaseInstance.class;
		case COLUMN_CONNECTED:
			return Icon.class;
		}
		
		return null;
	}
	
	/**
	 * Only the update checkbox and the instance cell are editable, and these are the two columns
	 * setValueAt handles.
	 */
	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		return columnIndex == COLUMN_UPDATE || columnIndex == COLUMN_INSTANCE;
	}
	
	@Override
	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
		UpdateInfo row = entries.get(rowIndex);

		if(columnIndex == COLUMN_UPDATE)
			row.doUpdate = (Boolean)aValue;
		else if(columnIndex == COLUMN_INSTANCE) { 
			row.instance = (DatabaseInstance)aValue;
			if(row.dbGUID != null) {
				// Choosing another instance clears dbGUID, which removes the link icon, unless the
				// new instance's getGuid() equals it.
				if(row.instance == null || !row.dbGUID.equals(row.instance.getGuid()))
					row.dbGUID = null;
			}
			// After an instance change the equality flag is recomputed against the current
			// database model, so the direction icon follows the new choice; a null instance is
			// passed to the comparison as it is.
			StringBuilder diff = new StringBuilder();
			row.equals = EcolegoDatabaseUtil.compare(row.ref, getDatabaseModel(), row.instance, diff);
		}
			
		fireTableRowsUpdated(rowIndex, rowIndex);
	}

	public IDatabaseModel getDatabaseModel() {
		return databaseModel;
	}

	public void setDatabaseModel(IDatabaseModel databaseModel) {
		this.databaseModel = databaseModel;
	}
}
