/*
 * Property delta whose old and new values are lists of GUIDs that reference other objects. The
 * getters return them typed as List of GUID.
 */
package se.belbezo.ecolego.domain.compare;

import java.util.List;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.GUID;

public class PropertyReferenceListMergeDelta extends PropertyMergeDelta {
	
	public PropertyReferenceListMergeDelta(String property, IBlock block, List<GUID> oldGUID, List<GUID> newGUID) {
		super(property, block, oldGUID, newGUID);
	}
	
	@Override	
	public List<GUID> getNewValue() {
		// Unchecked cast: it holds only because the constructor accepts only List of GUID values.
		return (List<GUID>) super.getNewValue();
	}
	
	@Override
	public List<GUID> getOldValue() {
		return (List<GUID>) super.getOldValue();
	}
	
	

	@Override
	public void commit() {
		IBlock block = getResource().getBlock();
		getResource().getProperty();
		DataModel.getDataModel(block).getFinder();
	}
	
}
