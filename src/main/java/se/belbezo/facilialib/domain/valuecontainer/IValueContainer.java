package se.belbezo.facilialib.domain.valuecontainer;

import java.util.Collection;
import java.util.Iterator;

/**
 * Holds values by combinations of indices, one index per index list. A value may also be kept for
 * fewer indices than there are lists (a default for the rest), down to no indices at all.
 */
public interface IValueContainer<V, L extends IIndexList<?>> extends Iterable<V> {

	/**
	 * @return the value kept for exactly these indices, or null
	 */
	V get(Object... indices);

	/**
	 * @return the value at these positions in the index lists, or null
	 */
	V getByInt(int... positions);

	/**
	 * Keeps the value for the indices; a null value is kept too. Null indices are left out.
	 */
	void put(V value, Object... indices);

	void remove(Object... indices);

	int getDimension();

	L getIndexList(int dimension);

	L[] getIndexLists();

	@SuppressWarnings("unchecked")
	void setIndexLists(L... indexLists);

	void setIndexList(int dimension, L indexList);

	/**
	 * @return the number of kept values
	 */
	int getSize();

	Collection<V> getValues();

	/**
	 * @return every combination of one index from each list
	 */
	Iterator<Object[]> iterateIndices();

	@Override
	Iterator<V> iterator();
}
