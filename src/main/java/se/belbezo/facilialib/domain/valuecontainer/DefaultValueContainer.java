package se.belbezo.facilialib.domain.valuecontainer;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.belbezo.facilialib.domain.common.DefaultIndex;

/**
 * Keeps values in a map by {@link IndexKey}. Keys are the index objects themselves, so a value is
 * found again with the same indices in any order of calls; the order of the indices in a key
 * follows the order of the index lists.
 */
public class DefaultValueContainer<V, L extends IIndexList<?>> implements IValueContainer<V, L> {

	/**
	 * The default position of an index list, as iterations that include the defaults give it: an
	 * index without a name, which keys leave out like null.
	 */
	public static final DefaultIndex DEFAULT_INDEX = new DefaultIndex("");

	/**
	 * The indices of a value. Null indices and {@link DefaultValueContainer#DEFAULT_INDEX} are left
	 * out, so a key with fewer indices than there are lists stands for a default over the remaining
	 * lists. Keys with the same indices are equal.
	 */
	public static class IndexKey {

		private Object[] indices;

		public IndexKey(Object... indices) {
			setIndices(indices);
		}

		public Object[] getIndices() {
			return indices;
		}

		public void setIndices(Object... indices) {
			this.indices = trim(indices);
		}

		private static Object[] trim(Object[] indices) {
			if (indices == null) {
				return new Object[0];
			}
			int n = 0;
			for (Object o : indices) {
				if (o != null && o != DEFAULT_INDEX) {
					n++;
				}
			}
			if (n == indices.length) {
				return indices.clone();
			}
			Object[] t = new Object[n];
			n = 0;
			for (Object o : indices) {
				if (o != null && o != DEFAULT_INDEX) {
					t[n++] = o;
				}
			}
			return t;
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(indices);
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof IndexKey && Arrays.equals(indices, ((IndexKey) obj).indices);
		}

		@Override
		public String toString() {
			return Arrays.toString(indices);
		}
	}

	private final boolean strict;
	private L[] indexLists;
	private final Map<IndexKey, V> values = new LinkedHashMap<IndexKey, V>();

	/**
	 * @param strict whether put refuses indices that are not in the index list of their position
	 */
	@SafeVarargs
	public DefaultValueContainer(boolean strict, L... indexLists) {
		this.strict = strict;
		this.indexLists = indexLists;
	}

	@Override
	public V get(Object... indices) {
		return values.get(new IndexKey(indices));
	}

	@Override
	public V getByInt(int... positions) {
		return get(getNames(positions));
	}

	/**
	 * A null value removes the key.
	 * 
	 * @throws IllegalArgumentException in a strict container, for an index not in its list
	 */
	@Override
	public void put(V value, Object... indices) {
		if (strict && indices != null) {
			if (indices.length > getDimension()) {
				throw new IllegalArgumentException("More indices than index lists: " + Arrays.toString(indices));
			}
			for (int i = 0; i < indices.length; i++) {
				if (indices[i] != null && indices[i] != DEFAULT_INDEX && !indexLists[i].contains(indices[i])) {
					throw new IllegalArgumentException(indices[i] + " is not in " + indexLists[i].getName());
				}
			}
		}
		if (value == null) {
			remove(indices);
		} else {
			values.put(new IndexKey(indices), value);
		}
	}

	@Override
	public void remove(Object... indices) {
		values.remove(new IndexKey(indices));
	}

	@Override
	public int getDimension() {
		return indexLists == null ? 0 : indexLists.length;
	}

	@Override
	public L getIndexList(int dimension) {
		return indexLists[dimension];
	}

	@Override
	public L[] getIndexLists() {
		return indexLists;
	}

	@Override
	@SafeVarargs
	public final void setIndexLists(L... indexLists) {
		this.indexLists = indexLists;
	}

	@Override
	public void setIndexList(int dimension, L indexList) {
		indexLists[dimension] = indexList;
	}

	/**
	 * @param names per list an index or the name of an index
	 * @return per list the position of the index, or -1
	 */
	public int[] getIndices(Object... names) {
		int[] positions = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			IIndexList<?> list = indexLists[i];
			Object index = names[i] instanceof String ? list.getByName((String) names[i]) : names[i];
			positions[i] = index == null ? -1 : list.indexOf(index);
		}
		return positions;
	}

	/**
	 * @return per list the index at the position
	 */
	public Object[] getNames(int... positions) {
		Object[] indices = new Object[positions.length];
		for (int i = 0; i < positions.length; i++) {
			indices[i] = indexLists[i].get(positions[i]);
		}
		return indices;
	}

	@Override
	public int getSize() {
		return values.size();
	}

	@Override
	public Collection<V> getValues() {
		return values.values();
	}

	public Set<IndexKey> keySet() {
		return values.keySet();
	}

	public Set<Map.Entry<IndexKey, V>> entrySet() {
		return values.entrySet();
	}

	/**
	 * @return the indices of the value (the very object), or null when it is not kept
	 */
	public Object[] indexOf(Object value) {
		for (Map.Entry<IndexKey, V> e : values.entrySet()) {
			if (e.getValue() == value) {
				return e.getKey().getIndices();
			}
		}
		return null;
	}

	@Override
	public Iterator<Object[]> iterateIndices() {
		List<?>[] lists = new List<?>[getDimension()];
		for (int i = 0; i < lists.length; i++) {
			lists[i] = indexLists[i];
		}
		return IndexListIterator.create(this, lists);
	}

	@Override
	public Iterator<V> iterator() {
		return values.values().iterator();
	}
}
