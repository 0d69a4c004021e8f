package se.belbezo.facilialib.domain.common;

import se.belbezo.facilialib.domain.valuecontainer.IIndexList;
import se.belbezo.facilialib.domain.valuecontainer.IValueContainer;

/**
 * A data object that holds values (entries) per combination of indices of its index lists.
 */
public interface IEntryDataObject<V, L extends IIndexList<?>> extends IDataObject, IValueContainer<V, L> {

	/**
	 * @return whether the values may take arguments
	 */
	boolean getSupportsArguments();
}
