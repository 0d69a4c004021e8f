package se.belbezo.facilialib.domain.valuecontainer;

import java.util.List;

import se.belbezo.facilialib.domain.common.IDataObject;

/**
 * A named, ordered list of indices that spans one dimension of a value container.
 */
public interface IIndexList<T> extends List<T>, IDataObject {

	/**
	 * @return the first index with the name, or null
	 */
	T getByName(String name);

	/**
	 * @return the enabled indices, in order
	 */
	List<T> getEnabled();
}
