package se.belbezo.facilialib.gui.component.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * List model over a list of its own.
 */
public class GenericListModel<T> extends AbstractListModel<T> {

	private final List<T> data = new ArrayList<T>();

	public GenericListModel() {
	}

	public GenericListModel(Collection<? extends T> data) {
		this.data.addAll(data);
	}

	/**
	 * Replaces the elements by those of the collection.
	 */
	public void setData(Collection<? extends T> newData) {
		int oldSize = data.size();
		data.clear();
		if (oldSize > 0) {
			fireIntervalRemoved(this, 0, oldSize - 1);
		}
		addAll(newData);
	}

	public List<T> getData() {
		return new ArrayList<T>(data);
	}

	public void add(T element) {
		data.add(element);
		fireIntervalAdded(this, data.size() - 1, data.size() - 1);
	}

	public void addAll(Collection<? extends T> elements) {
		if (elements != null && !elements.isEmpty()) {
			int first = data.size();
			data.addAll(elements);
			fireIntervalAdded(this, first, data.size() - 1);
		}
	}

	public void remove(T element) {
		int index = data.indexOf(element);
		if (index >= 0) {
			data.remove(index);
			fireIntervalRemoved(this, index, index);
		}
	}

	public void clear() {
		setData(new ArrayList<T>());
	}

	public boolean contains(Object element) {
		return data.contains(element);
	}

	public int indexOf(Object element) {
		return data.indexOf(element);
	}

	@Override
	public int getSize() {
		return data.size();
	}

	@Override
	public T getElementAt(int index) {
		return data.get(index);
	}
}
