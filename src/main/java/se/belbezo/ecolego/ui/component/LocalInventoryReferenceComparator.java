/*
 * Orders inventory references relative to a chosen subsystem. References with no indices come
 * first. Among the rest, inventories in the set subsystem come next, then shallower subsystems
 * before deeper ones. Ties are broken by the inventory's text, then by the reference's own text.
 */
package se.belbezo.ecolego.ui.component;

import java.util.Comparator;

import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.parser.InventoryReference;

public class LocalInventoryReferenceComparator implements Comparator {

	private ISubSystem subSystem;
	
	public void setSubSystem(ISubSystem s) {
		subSystem = s; 
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		
		InventoryReference i1 = (InventoryReference)o1;
		InventoryReference i2 = (InventoryReference)o2;

		boolean i1Def = i1.getIndices().length == 0;
		boolean i2Def = i2.getIndices().length == 0;
		if (i1Def != i2Def)
			return i1Def ? -1 : 1;
		
		IDataObject inv1 = i1.getInventory();
		IDataObject inv2 = i2.getInventory();
		
		ISubSystem s1 = inv1.getSubSystem();
		ISubSystem s2 = inv2.getSubSystem();
		// Subsystems are compared by identity, not equals.
		if (s1 != s2) {
			if (s1 == subSystem)
				return -1;
			if (s2 == subSystem)
				return 1;
			
			int d1 = DomainUtil.getDepth(s1);
			int d2 = DomainUtil.getDepth(s2);
			
			// The depth difference sorts shallower first, e.g. depths 1 and 3 give -2.
			if (d1 != d2)
				return d1-d2;
		}
		if (inv1 != inv2)
			return inv1.toString().compareTo(inv2.toString());
		else 
			return i1.toString().compareTo(i2.toString());
	}

}
