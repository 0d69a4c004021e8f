/*
 * Delta typed REMOVED for an inventory reference, with a commit that does nothing.
 */
package se.belbezo.ecolego.domain.compare;

import se.belbezo.facilialib.domain.parser.InventoryReference;

public class ValueRemovedDelta extends DefaultMergeDelta {

	public ValueRemovedDelta(InventoryReference object) {
		super(object, null, object, Type.REMOVED);
	}

	@Override
	public void commit() {
	}

}
