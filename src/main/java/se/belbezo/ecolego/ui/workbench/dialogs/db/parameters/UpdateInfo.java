/*
 * Holds what one update needs: a reference, its database instance, a GUID and two flags.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.newdb.domain.DatabaseInstance;

public class UpdateInfo{
	public UpdateInfo(InventoryReference ref, DatabaseInstance instance, GUID isConnected, boolean equals) {
		this.ref = ref;
		this.instance = instance;
		// doUpdate always starts true; the constructor has no parameter for it.
		this.doUpdate = true;
		this.dbGUID = isConnected;
		this.equals = equals;
	}
	InventoryReference ref;
	DatabaseInstance instance;
	boolean doUpdate;
	GUID dbGUID;
	boolean equals;
}
