/*
 * ADDED delta for a data object: old value null, the object as new value, and a commit that does
 * nothing.
 */
package se.belbezo.ecolego.domain.compare;

import se.belbezo.facilialib.domain.common.IDataObject;

public class ObjectAddedDelta extends DefaultMergeDelta {

	public ObjectAddedDelta(IDataObject object) {
		super(object, null, object, Type.ADDED);
	}

	@Override
	public void commit() {
	}

}
