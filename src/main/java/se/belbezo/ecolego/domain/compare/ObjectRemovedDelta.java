/*
 * REMOVED delta for a data object. On commit it deletes the object from the model held by its
 * parent delta.
 */
package se.belbezo.ecolego.domain.compare;

import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.model.DataObjectModel;

public class ObjectRemovedDelta extends DefaultMergeDelta {

	public ObjectRemovedDelta(IDataObject object) {
		super(object, object, null, Type.REMOVED);
	}

	@Override
	public void commit() {
		IDataObject toRemove = (IDataObject) getOldValue();
		// The parent delta must be set and must have a DataObjectModel as its resource, so this
		// delta is meant to be committed only after it has been added as a child.
		DataObjectModel<?> targetModel = (DataObjectModel<?>) getParentDelta().getResource();
		targetModel.remove(toRemove);
	}


}
