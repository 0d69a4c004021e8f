/*
 * Table model for a connector with one row per interface object of the connector's target input.
 * The columns are the mapped source output, the target, and a validation message. `init` must run
 * before any rows appear. After `release` the row count is zero. Messages are computed per row in
 * `init` and recomputed when a source is set in column 0. `isCellEditable` and `getMessage` share
 * `canConnectTo`, which reports whether a target that allows only one connection is still free.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import com.jgoodies.validation.ValidationResult;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.ModelInput;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.validation.ConnectorValidator;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.Pair;
import se.belbezo.facilialib.gui.component.Labels;

public class ConnectorTableModel extends AbstractTableModel {
	DataObjectFinder finder;
	Connector connector;

	List<GUID> guids;
	List<String> messages;	
	
	public void init(DataModel dataModel, Connector connector) {
		finder = dataModel.getFinder();
		this.connector = connector;
		// The row index is the position in this list.
		guids = connector.getTarget().getInterfaceObjects();

		messages = new ArrayList<String>(guids.size());
		
		for (int i = 0; i < guids.size(); i++) {
			Pair<GUID> pair = new Pair<GUID>();
			GUID target = guids.get(i);
			// Null when the target has no source yet; `getMessage` still validates such a pair.
			GUID source = connector.getModelOutput(target);
			pair.set(source, target);

			messages.add(getMessage(pair));
		}
		
		fireTableStructureChanged();
	}
	
	/**
	 * Returns "" for a null target. A target already fed by another connector, where only one
	 * connection is allowed, gets the single-connection error. Otherwise it returns the
	 * validator's messages, or "" when there are none.
	 */
	private String getMessage(Pair<GUID> pair) {
		
		if (pair.getTarget() == null)
			return "";

		EntryDataObject<?> target = (EntryDataObject<?>)finder.getByGUID(pair.getTarget());
		if (target != null && !canConnectTo(target)) {
			return String.format(EcolegoMessages.getString("ConnectorTableModel.SourceAllowsOnlyOneConnectionErrorMessage"), target);
		}

		ValidationResult result = new ValidationResult();
			
		ConnectorValidator.validatePair(result, connector, finder, pair);
		
		if (result.size() == 0)
			return "";

		return result.getMessagesText();
	}
	
	
	public void release() {
		finder = null;
		guids = null;
		connector = null;
		messages = null;
	}

	@Override
    public int getColumnCount() {
	    return 3;
    }

	@Override
    public int getRowCount() {
	    // Zero before `init` and after `release`.
	    return guids != null? guids.size() : 0;
    }

	@Override
    public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return EntryDataObject.class;
		case 1:
			return EntryDataObject.class;
		case 2:
			return String.class;
		}
		return null;
    }

	@Override
    public String getColumnName(int column) {
		switch (column) {
			case 0: {				
				// The header adds the source's sub-system name, or nothing when no source exists.
				String sourceSub = (connector != null && connector.getSource() != null) ? 
						connector.getSource().getSubSystem().getName() : "";
				return Labels.FROM + " " + sourceSub;				
			}
			case 1: {
				String targetSub = (connector != null && connector.getTarget() != null) ? 
						connector.getTarget().getSubSystem().getName() : "";
				return Labels.TO + " " + targetSub;
			}
			case 2:
				return EcolegoLabels.MESSAGE;
			default:
				return null;
		}
    }

	@Override
    public boolean isCellEditable(int row, int column) {
		// Only the source column can be edited, and only on an editable connector. A row that
		// already has a source stays editable. An empty row is editable only if its target can
		// still take a connection.
		if (connector == null) {
			return false;
		} else if (column == 0 && connector.isEditable()) {
			if (getValueAt(row, 0) != null) {
				return true;
			} else {				
				EntryDataObject<?> target = (EntryDataObject<?>)getValueAt(row, 1);
				return target != null && canConnectTo(target);			
			}
		}
		return false;
    }

	/**
	 * True when the target allows multiple connections or no other connector maps an output to it.
	 * This connector is excluded, so its own link never blocks it. One other mapping makes `count`
	 * 1 and the result false.
	 */
	private boolean canConnectTo(EntryDataObject<?> target) {
		ModelInput input = connector.getTarget();
		
		if (!input.isAllowMultipleConnections(target.getGUID())) {
		
			int count = 0;
			for (IConnection con : finder.getInputConnections(input)) {
				if (con instanceof Connector) {
					Connector otherConnector = (Connector)con;
					if (!otherConnector.getGUID().equals(connector.getGUID())) {
						if (otherConnector.getModelOutput(target.getGUID()) != null) {
							count++;
						}
					}
				}
			}

			if (count == 0) {
				return true;
			}
		} else {
			return true;
		}
		
		return false;
	}

	@Override
    public Object getValueAt(int rowIndex, int columnIndex) {
		// Both lists are null after `release`.
		if (guids == null && messages == null) {
			return null;
		}
		
		GUID targetGUID = guids.get(rowIndex);
		// The source is looked up through the connector on every call, so it shows the latest
		// link, while the message comes from the cache.
		GUID sourceGUID = connector.getModelOutput(targetGUID);
		EntryDataObject<?> source = sourceGUID != null ? (EntryDataObject<?>)finder.getByGUID(sourceGUID) : null;
		EntryDataObject<?> target = targetGUID != null ? (EntryDataObject<?>)finder.getByGUID(targetGUID) : null;
		
		switch (columnIndex) {
		case 0:
			return source;
		case 1:
			return target;
		case 2:
			return messages.get(rowIndex);
		default:
			return null;		
		}
    }

	@Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
		if (guids == null && messages == null) {
			return;
		}
		
		// Only the source column is editable; replace any old connection
		if (columnIndex == 0) {
			EntryDataObject<?> edo = (EntryDataObject<?>)value;
			GUID targetGUID = guids.get(rowIndex);
			
			if (edo != null) {
				EntryDataObject<?> oldEdo = (EntryDataObject<?>)getValueAt(rowIndex, columnIndex);
				if (oldEdo != null) {
					Pair<GUID> pair = new Pair<GUID>(oldEdo.getGUID(), targetGUID);
					connector.removeModelConnection(pair);
				}
				GUID sourceGUID = edo.getGUID();
				Pair<GUID> pair = new Pair<GUID>(sourceGUID, targetGUID);
				connector.addModelConnection(pair);
				messages.set(rowIndex, getMessage(pair));
			} else {
				// Clearing removes the link for this target and sets the row's message to null
				// rather than "".
				GUID oldSource = connector.getModelOutput(targetGUID);
				connector.removeModelConnection(new Pair<GUID>(oldSource, targetGUID));
				messages.set(rowIndex, null);
			}
						
			// Only the changed row is refreshed.
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
    }
}
