/*
 * Orders SearchItems by their natural order but pulls inventory references whose inventory belongs
 * to the given subsystem toward the front.
 */
package se.belbezo.ecolego.ui.component;

import java.util.Comparator;

import se.belbezo.ecolego.ui.component.filter.SearchItem;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.parser.InventoryReference;

public class LocalComparator implements Comparator<SearchItem> {
	private final ISubSystem subSystem;

	public LocalComparator(ISubSystem subSystem) {
		this.subSystem = subSystem;
	}

	@Override
	public int compare(SearchItem o1, SearchItem o2) {
		int local1 = 0;
		int local2 = 0;
		if(o1.getItem() instanceof InventoryReference) {
			if(((InventoryReference)o1.getItem()).getInventory().getSubSystem() == subSystem) {
				local1 = 10000;
			}
		}
		if(o2.getItem() instanceof InventoryReference) {
			if(((InventoryReference)o2.getItem()).getInventory().getSubSystem() == subSystem) {
				local2 = 10000;

			}
		}
		
		// A local o1 against a non-local o2 adds -10000: a compareTo of 5 becomes -9995. Equal
		// locality leaves compareTo unchanged.
		return o1.compareTo(o2)+(local2-local1);
	}

}
