/*
 * Property delta whose old and new values are model nodes. It exposes the GUID of each node, and
 * its commit does nothing.
 */
package se.belbezo.ecolego.domain.compare;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IModelNode;

public class PropertyReferenceMergeDelta extends PropertyMergeDelta {
	
	
	public PropertyReferenceMergeDelta(String property, IBlock block, IModelNode oldValue, IModelNode newValue) {
		super(property, block, oldValue, newValue);
	}
	
	public GUID getNewGUID() {
		// Throws NullPointerException when the new value is null, as on a REMOVED delta.
		// getOldGUID does the same on an ADDED delta.
		return ((IModelNode)super.getNewValue()).getGUID();
	}
	
	public GUID getOldGUID() {
		return ((IModelNode)super.getOldValue()).getGUID();
	}

	@Override
	public void commit() {
		
	}

}
