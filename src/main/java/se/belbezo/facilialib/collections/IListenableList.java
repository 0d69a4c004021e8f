package se.belbezo.facilialib.collections;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * A list that tells its listeners about added, removed and replaced elements with indexed
 * "elements" events: the old value is null for an add, the new value null for a remove.
 */
public interface IListenableList<T> extends List<T> {

	String PROPERTY_ELEMENTS = "elements";

	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);
}
