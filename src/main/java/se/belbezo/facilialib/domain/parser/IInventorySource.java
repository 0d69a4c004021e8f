package se.belbezo.facilialib.domain.parser;

import se.belbezo.facilialib.domain.common.IEntryDataObject;

/**
 * Resolves the names of inventories (objects that hold values).
 */
public interface IInventorySource {

	/**
	 * @return the inventory, or an {@link UnidentifiedInventory}
	 */
	IEntryDataObject<?, ?> getInventory(String name);
}
