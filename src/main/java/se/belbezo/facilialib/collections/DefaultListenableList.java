/*
 * Backs a listenable list with an ArrayList. AbstractList routes its add, remove, clear and bulk
 * methods through the three overridden mutators. Each of these changes the list first and then
 * fires an indexed event, so listeners see the updated contents.
 */
package se.belbezo.facilialib.collections;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * An array list that sends an indexed "elements" event for each added, removed or replaced
 * element.
 */
public class DefaultListenableList<T> extends AbstractList<T> implements IListenableList<T> {

	private final List<T> list = new ArrayList<T>();
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	@Override
	public T get(int index) {
		return list.get(index);
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public void add(int index, T element) {
		list.add(index, element);
		changeSupport.fireIndexedPropertyChange(PROPERTY_ELEMENTS, index, null, element);
	}

	@Override
	public T set(int index, T element) {
		T old = list.set(index, element);
		// No event is sent when the new element equals the old one, because PropertyChangeSupport
		// skips changes whose old and new values are equal and non-null.
		changeSupport.fireIndexedPropertyChange(PROPERTY_ELEMENTS, index, old, element);
		return old;
	}

	@Override
	public T remove(int index) {
		T old = list.remove(index);
		changeSupport.fireIndexedPropertyChange(PROPERTY_ELEMENTS, index, old, null);
		return old;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}
}
