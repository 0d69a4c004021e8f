package se.belbezo.facilialib.domain.model;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import se.belbezo.facilialib.domain.AlreadyExistsException;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IGUIDIdentifiable;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.INamedObject;
import se.belbezo.facilialib.domain.common.IVisitor;
import se.belbezo.facilialib.domain.common.ModifiedDelegate;
import se.belbezo.facilialib.domain.validation.ValidatableDelegate;
import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;

/**
 * An ordered list of model objects that is itself a node of the model.
 * <p>
 * Adding, removing and replacing elements is first sent to the vetoable change listeners with
 * the key {@link #PROPERTY_ELEMENTS} (old value null for an add, new value null for a remove),
 * and then to the property change listeners with the same key as an indexed event that gives the
 * position. A vetoed change throws {@link AlreadyExistsException} and leaves the list unchanged.
 * Swapping two elements sends a {@link #PROPERTY_SWAP} event. Property changes and vetoable
 * changes of the elements are passed on to the listeners of the list unchanged, so their source is
 * the element and a listener of the list may refuse a change of an element.
 * <p>
 * An element that is a model node gets the list as its parent, and is told when it is added to
 * or removed from a model once the list itself is part of one ({@link #addNotify()}).
 */
public class DataObjectModel<T> extends AbstractList<T> implements IDataObjectModel<T> {

	public static final String PROPERTY_ELEMENTS = "elements";
	public static final String PROPERTY_SWAP = "swap";

	protected List<T> list = new ArrayList<T>();

	private IModelNode parent;
	private final GUID guid = GUID.create();
	private boolean notified;
	private Map<Object, Integer> indexCache;

	private final BelbezoPropertyChangeSupport changeSupport = new BelbezoPropertyChangeSupport(this);
	private final VetoableChangeSupport vetoSupport = new VetoableChangeSupport(this);
	private final PropertyChangeEventRelayer relayer = new PropertyChangeEventRelayer(changeSupport);
	private final VetoableChangeListener vetoRelayer = new VetoableChangeListener() {
		@Override
		public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
			vetoSupport.fireVetoableChange(evt);
		}
	};
	private final ValidatableDelegate validatable = new ValidatableDelegate(this);
	private final ModifiedDelegate modified = new ModifiedDelegate(this);

	public DataObjectModel() {
	}

	public DataObjectModel(IModelNode parent) {
		setParent(parent);
	}

	// ********** list **********

	@Override
	public T get(int index) {
		return list.get(index);
	}

	@Override
	public int size() {
		return list.size();
	}

	/** A model is equal to itself only, whatever its elements: it is a node of the model. */
	@Override
	public boolean equals(Object o) {
		return this == o;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}

	/**
	 * The element gets this model as parent before the vetoable change is fired, so that
	 * validators can reach the model through the element; a vetoed element gets its old parent
	 * back.
	 */
	@Override
	public void add(int index, T element) {
		if (element instanceof IModelNode) {
			IModelNode node = (IModelNode) element;
			IModelNode oldParent = node.getParent();
			node.setParent(this);
			try {
				veto(null, element);
			} catch (RuntimeException e) {
				node.setParent(oldParent);
				throw e;
			}
		} else {
			veto(null, element);
		}
		list.add(index, element);
		clearIndexOf();
		attach(element);
		changed(index, null, element);
	}

	@Override
	public T set(int index, T element) {
		T old = list.get(index);
		if (old == element) {
			return old;
		}
		veto(old, element);
		list.set(index, element);
		clearIndexOf();
		detach(old);
		attach(element);
		changed(index, old, element);
		return old;
	}

	@Override
	public T remove(int index) {
		T old = list.get(index);
		veto(old, null);
		list.remove(index);
		clearIndexOf();
		detach(old);
		changed(index, old, null);
		return old;
	}

	/**
	 * Finds the position of the very object through a cache that is rebuilt after each change,
	 * and of an equal object by search.
	 */
	@Override
	public int indexOf(Object o) {
		if (indexCache == null) {
			Map<Object, Integer> cache = new IdentityHashMap<Object, Integer>();
			for (int i = list.size() - 1; i >= 0; i--) {
				cache.put(list.get(i), i);
			}
			indexCache = cache;
		}
		Integer i = indexCache.get(o);
		return i != null ? i.intValue() : list.indexOf(o);
	}

	@Override
	public boolean contains(Object o) {
		return indexOf(o) >= 0;
	}

	/**
	 * Drops the cache of positions; to be called after {@link #list} is changed directly.
	 */
	protected void clearIndexOf() {
		indexCache = null;
	}

	/**
	 * Swaps the positions of two elements and sends a {@link #PROPERTY_SWAP} event.
	 */
	public void swap(T a, T b) {
		int i = indexOf(a), j = indexOf(b);
		if (i >= 0 && j >= 0 && i != j) {
			Collections.swap(list, i, j);
			clearIndexOf();
			notifyModified();
			changeSupport.firePropertyChange(PROPERTY_SWAP, a, b);
		}
	}

	/**
	 * Sorts the elements without sending events.
	 */
	public void silentSort(Comparator<? super T> comparator) {
		Collections.sort(list, comparator);
		clearIndexOf();
	}

	/**
	 * Replaces the state of an element with the state of another object of the same kind, after
	 * asking the vetoable change listeners. The element keeps its identity.
	 * 
	 * @throws PropertyVetoException if the change is vetoed or the element vetoes the new state,
	 *             so that an editor can say the name is in use and stay open
	 */
	public void update(IDataObject element, IDataObject newState) throws PropertyVetoException {
		vetoSupport.fireVetoableChange(PROPERTY_ELEMENTS, element, newState);
		element.update(newState);
	}

	private void veto(Object old, Object element) {
		try {
			vetoSupport.fireVetoableChange(PROPERTY_ELEMENTS, old, element);
		} catch (PropertyVetoException e) {
			throw new AlreadyExistsException(e.getMessage(), e);
		}
	}

	private void changed(int index, Object old, Object element) {
		invalidate();
		notifyModified();
		PropertyChangeEventRelayer.fire(changeSupport, new IndexedPropertyChangeEvent(this, PROPERTY_ELEMENTS, old,
				element, index));
	}

	private void attach(T element) {
		if (element instanceof IModelNode) {
			IModelNode node = (IModelNode) element;
			node.setParent(this);
			if (notified) {
				node.addNotify();
			}
		}
		if (element instanceof IDataObject) {
			((IDataObject) element).addPropertyChangeListener(relayer);
			((IDataObject) element).addVetoableChangeListener(vetoRelayer);
		}
	}

	private void detach(T element) {
		if (element instanceof IDataObject) {
			((IDataObject) element).removePropertyChangeListener(relayer);
			((IDataObject) element).removeVetoableChangeListener(vetoRelayer);
		}
		if (element instanceof IModelNode) {
			IModelNode node = (IModelNode) element;
			// A removed element keeps its parent, so that it still reaches the model it came from.
			if (notified) {
				node.removeNotify();
			}
		}
	}

	// ********** look up **********

	/**
	 * Frees the unused capacity of the element list.
	 */
	public void trim() {
		if (list instanceof ArrayList) {
			((ArrayList<T>) list).trimToSize();
		}
	}

	/**
	 * @return the names of the elements, in order
	 */
	public List<String> getNames() {
		List<String> names = new ArrayList<String>(list.size());
		for (T e : list) {
			names.add(nameOf(e));
		}
		return names;
	}


	private static String nameOf(Object o) {
		if (o instanceof IDataObject) {
			return ((IDataObject) o).getName();
		}
		if (o instanceof INamedObject) {
			return ((INamedObject) o).getName();
		}
		return o == null ? null : o.toString();
	}

	/**
	 * @return the first element with the name, or null
	 */
	@Override
	public T getByName(String name) {
		for (T e : list) {
			String n = nameOf(e);
			if (n != null && n.equals(name)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * @return the first data object with the id, or null
	 */
	@Override
	public T getById(String id) {
		for (T e : list) {
			if (e instanceof IDataObject) {
				String i = ((IDataObject) e).getId();
				if (i != null && i.equals(id)) {
					return e;
				}
			}
		}
		return null;
	}

	@Override
	public T getByGUID(GUID guid) {
		if (guid != null) {
			for (T e : list) {
				if (e instanceof IGUIDIdentifiable && guid.equals(((IGUIDIdentifiable) e).getGUID())) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * @return the elements that are implicitly enabled, in order; elements that are no data
	 *         objects count as enabled
	 */
	@Override
	public List<T> getEnabled() {
		List<T> enabled = new ArrayList<T>();
		for (T e : list) {
			if (!(e instanceof IDataObject) || ((IDataObject) e).isImplicitlyEnabled()) {
				enabled.add(e);
			}
		}
		return enabled;
	}

	// ********** model node **********

	@Override
	public IModelNode getParent() {
		return parent;
	}

	@Override
	public void setParent(IModelNode parent) {
		this.parent = parent;
		validatable.setParent(parent);
	}

	@Override
	public GUID getGUID() {
		return guid;
	}

	/**
	 * Visits the list and then each element.
	 */
	@Override
	public void accept(IVisitor v) {
		v.visit(this);
		for (T e : new ArrayList<T>(list)) {
			if (e instanceof IModelNode) {
				((IModelNode) e).accept(v);
			}
		}
	}

	@Override
	public void addNotify() {
		notified = true;
		for (T e : new ArrayList<T>(list)) {
			if (e instanceof IModelNode) {
				((IModelNode) e).addNotify();
			}
		}
	}

	@Override
	public void removeNotify() {
		notified = false;
		for (T e : new ArrayList<T>(list)) {
			if (e instanceof IModelNode) {
				((IModelNode) e).removeNotify();
			}
		}
	}

	@Override
	public void notifyModified() {
		modified.notifyModified();
	}

	@Override
	public long getModificationDate() {
		return modified.getModificationDate();
	}

	public void setModificationDate(long modificationDate) {
		modified.setModificationDate(modificationDate);
	}

	@Override
	public ValidationResult getValidationResult() {
		return validatable.getValidationResult();
	}

	@Override
	public void setValidationResult(ValidationResult result) {
		validatable.setValidationResult(result);
	}

	@Override
	public Severity getValidationState() {
		return validatable.getValidationState();
	}

	@Override
	public boolean isValidated() {
		return validatable.isValidated();
	}

	@Override
	public void invalidate() {
		validatable.invalidate();
	}

	// ********** events **********

	protected PropertyChangeSupport getChangeSupport() {
		return changeSupport;
	}

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	protected void fireVetoableChange(String propertyName, Object oldValue, Object newValue)
			throws PropertyVetoException {
		vetoSupport.fireVetoableChange(propertyName, oldValue, newValue);
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(propertyName, listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(propertyName, listener);
	}

	public void addVetoableChangeListener(VetoableChangeListener listener) {
		vetoSupport.addVetoableChangeListener(listener);
	}

	public void addVetoableChangeListener(String propertyName, VetoableChangeListener listener) {
		vetoSupport.addVetoableChangeListener(propertyName, listener);
	}

	public void removeVetoableChangeListener(VetoableChangeListener listener) {
		vetoSupport.removeVetoableChangeListener(listener);
	}

	public void removeVetoableChangeListener(String propertyName, VetoableChangeListener listener) {
		vetoSupport.removeVetoableChangeListener(propertyName, listener);
	}
}
