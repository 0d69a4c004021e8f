/*
 * ADDED delta for an inventory reference: old value null, the reference as new value, and a no-op
 * commit.
 */
package se.belbezo.ecolego.domain.compare;

import se.belbezo.facilialib.domain.parser.InventoryReference;

public class ValueAddedDelta extends DefaultMergeDelta {

	public ValueAddedDelta(InventoryReference object) {
		super(object, null, object, Type.ADDED);
	}

	@Override
	public void commit() {
	}

}
