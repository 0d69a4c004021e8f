package se.belbezo.facilialib.domain.parser;

import se.belbezo.facilialib.domain.common.IEntryDataObject;

/**
 * Resolves the index names of a reference.
 */
public interface IIndexSource {

	/**
	 * @return per name the index of the inventory, or an {@link UnidentifiedIndex}
	 */
	Object[] getIndices(IEntryDataObject<?, ?> inventory, String... indexNames);
}
