package se.belbezo.ecolego.domain.util;

import java.util.AbstractList;
import java.util.List;

/**
 * A read-only view of an index list with the default position in front: element 0 is null (the
 * default index), followed by the elements of the list.
 */
public class DefaultsList<T> extends AbstractList<T> {
	private final List<T> list;

	public DefaultsList(List<T> list) {
		this.list = list;
	}

	@Override
	public T get(int index) {
		return index == 0 ? null : list.get(index - 1);
	}

	@Override
	public int size() {
		return list.size() + 1;
	}
}
