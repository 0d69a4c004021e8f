package se.belbezo.facilialib.domain.parser;

import se.belbezo.facilialib.domain.common.DefaultIndex;

/**
 * An index name of an expression that names no index of the inventory.
 */
public class UnidentifiedIndex extends DefaultIndex {

	public UnidentifiedIndex(String name) {
		super(name);
	}
}
