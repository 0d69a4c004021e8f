package se.belbezo.facilialib.domain.model;

import java.beans.PropertyChangeListener;
import java.util.List;

import se.belbezo.facilialib.collections.IListenableList;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IModelNode;

/**
 * A list of model objects that is a node of the model and tells its listeners about changes.
 */
public interface IDataObjectModel<T> extends IListenableList<T>, IModelNode {

	T getByName(String name);

	T getById(String id);

	T getByGUID(GUID guid);

	List<T> getEnabled();

	void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

	void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
