package se.belbezo.ecolego.domain.util;

import java.util.AbstractList;
import java.util.List;

import se.belbezo.facilialib.domain.valuecontainer.DefaultValueContainer;

/**
 * A read-only view of an index list with the default position in front: element 0 is
 * {@link DefaultValueContainer#DEFAULT_INDEX}, followed by the elements of the list.
 */
public class DefaultsList<T> extends AbstractList<T> {
	private final List<T> list;

	public DefaultsList(List<T> list) {
		this.list = list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T get(int index) {
		return index == 0 ? (T) DefaultValueContainer.DEFAULT_INDEX : list.get(index - 1);
	}

	@Override
	public int size() {
		return list.size() + 1;
	}
}
