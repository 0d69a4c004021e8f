package se.belbezo.facilialib.domain.valuecontainer;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates over every combination of one element from each of a number of lists. The first list
 * varies fastest, which is the order of {@link #getPosition} and {@link #getIndices}: for lists
 * of sizes 2 and 3 the combination (i, j) has the position i + 2 j. An empty list, or no lists,
 * gives no combinations and a single empty combination respectively.
 */
public class IndexListIterator implements Iterator<Object[]> {

	private final Object container;
	private final List<?>[] lists;
	private final int[] counters;
	private boolean hasNext;

	public IndexListIterator(Object container, List<?>[] lists) {
		this.container = container;
		this.lists = lists;
		this.counters = new int[lists.length];
		boolean empty = false;
		for (List<?> l : lists) {
			empty |= l == null || l.isEmpty();
		}
		hasNext = !empty;
	}

	public static Iterator<Object[]> create(Object container, List<?>[] lists) {
		return new IndexListIterator(container, lists);
	}

	/**
	 * Iterates over the combinations in which the list at the dimension has the given index. A
	 * negative dimension gives the combinations that hold the index at any position.
	 */
	public static Iterator<Object[]> create(Object container, List<?>[] lists, final Object index, int dimension) {
		if (dimension >= 0) {
			List<?>[] fixed = lists.clone();
			fixed[dimension] = lists[dimension] != null && lists[dimension].contains(index)
					? java.util.Collections.singletonList(index) : java.util.Collections.emptyList();
			return new IndexListIterator(container, fixed);
		}
		final IndexListIterator all = new IndexListIterator(container, lists);
		return new Iterator<Object[]>() {
			private Object[] next = advance();

			private Object[] advance() {
				while (all.hasNext()) {
					Object[] c = all.next();
					for (Object o : c) {
						if (o == index || (o != null && o.equals(index))) {
							return c;
						}
					}
				}
				return null;
			}

			@Override
			public boolean hasNext() {
				return next != null;
			}

			@Override
			public Object[] next() {
				if (next == null) {
					throw new NoSuchElementException();
				}
				Object[] c = next;
				next = advance();
				return c;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * @return the position of the combination, or -1 if an element is not in its list
	 */
	public static int getPosition(Object[] indices, List<?>[] lists) {
		int position = 0;
		int multiplier = 1;
		for (int i = 0; i < lists.length; i++) {
			int p = lists[i].indexOf(indices[i]);
			if (p < 0) {
				return -1;
			}
			position += p * multiplier;
			multiplier *= lists[i].size();
		}
		return position;
	}

	/**
	 * @return the combination at the position
	 */
	public static Object[] getIndices(int position, List<?>[] lists) {
		Object[] indices = new Object[lists.length];
		for (int i = 0; i < lists.length; i++) {
			int size = lists[i].size();
			indices[i] = lists[i].get(position % size);
			position /= size;
		}
		return indices;
	}

	public Object getContainer() {
		return container;
	}

	@Override
	public boolean hasNext() {
		return hasNext;
	}

	@Override
	public Object[] next() {
		if (!hasNext) {
			throw new NoSuchElementException();
		}
		Object[] combination = new Object[lists.length];
		for (int i = 0; i < lists.length; i++) {
			combination[i] = lists[i].get(counters[i]);
		}
		hasNext = false;
		for (int i = 0; i < lists.length; i++) {
			if (++counters[i] < lists[i].size()) {
				hasNext = true;
				break;
			}
			counters[i] = 0;
		}
		return combination;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
