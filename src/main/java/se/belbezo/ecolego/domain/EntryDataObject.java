package se.belbezo.ecolego.domain;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.ERevalidationCommand;
import se.belbezo.ecolego.domain.model.InvalidatorVisitor;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.DefaultDataObject;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.IVisitor;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.domain.model.PropertyChangeEventRelayer;
import se.belbezo.facilialib.domain.valuecontainer.DefaultValueContainer;
import se.belbezo.facilialib.domain.valuecontainer.DefaultValueContainer.IndexKey;
import se.belbezo.facilialib.domain.valuecontainer.IIndexList;
import se.belbezo.facilialib.domain.valuecontainer.IValueContainer;
import se.belbezo.facilialib.domain.valuecontainer.IndexListIterator;
import se.belbezo.facilialib.util.NotImplementedException;

/**
 * Abstract base class for models that supports multidimensional data in a
 * variable number of indices.
 */
public abstract class EntryDataObject<V extends ValueContainerEntry> extends
		DefaultDataObject implements
		IEntryDataObject<V, EcolegoIndexList> {

	/**
	 * Key to the {@link ETimeDependence} property that indicates whether the
	 * object should be interpreted as time dependent or not.
	 */
	public static final String PROPERTY_TIME_DEPENDENCE = "time-dependence";

	/** Key to the index-lists property. */
	public static final String PROPERTY_INDEX_LISTS = "index-lists";

	private DefaultValueContainer<V, EcolegoIndexList> values;

	protected PropertyChangeEventRelayer relayer;

	private IndexListHandler indexListHandler;

	private ETimeDependence timeDependence;

	private boolean scenarioDependent;
	
	/**
	 * Creates an entry data object based on the specified one.
	 */
	public EntryDataObject(EntryDataObject<V> d) {
		// Only the superclass state is copied. values and relayer stay null until update creates
		// them.
		super(d);
	}

	/**
	 * Creates an entry data object with the specified index lists.
	 * 
	 * @param name The name of the object
	 */
	public EntryDataObject(GUID guid, String name, ISubSystem subSystem,
			EcolegoIndexList... indices) {
		super(guid, name, subSystem);

		values = new DefaultValueContainer<V, EcolegoIndexList>(false,
				indices);
		// Must follow the creation of values, whose index lists it reads.
		checkScenarioDependence();
		// Relays property changes of each stored entry through this object's change support.
		this.relayer = new PropertyChangeEventRelayer(
				getBelbezoPropertyChangeSupport());
		// There are no old lists yet, so this only registers the handler on the given lists.
		addIndexHandler(null, indices);
	}

	/**
	 * Updates the state for this object and its values by the values in
	 * <code>update</code>. Entries that are missing or empty in
	 * <code>update</code> are cleared, the others are replaced by clones.
	 * <p>
	 * This method will also synchronize this class' index list by calling
	 * setIndexLists to the index lists in <code>update</code>, but only if this
	 * classes index lists are different to those in <code>update</code>.
	 * <p>
	 * If the object is associated with a DataModel, then validation will
	 * be disabled during the update.
	 * 
	 * @param update
	 *            The other object
	 * 
	 * @throws PropertyVetoException
	 *             If a validation veto occurred.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void update(Object update) throws PropertyVetoException {
		// Validation is switched off during the update and restored in the finally block, even
		// when a veto or other exception escapes.
		DataModel model = DataModel.getDataModel(this);
		boolean wasEnabled = true;
		EntryDataObject<V> other = (EntryDataObject<V>) update;
		
		try {
			if (model != null) {
				wasEnabled = model.isValidationEnabled();
				model.setValidationEnabled(false);
			}
			// Needed for objects made by the copy constructor, which leaves these fields null.
			if (values == null) {
				values = new DefaultValueContainer<V, EcolegoIndexList>(false);
			}
			if (relayer == null) {
				relayer = new PropertyChangeEventRelayer(
						getBelbezoPropertyChangeSupport());
			}
			super.update(update);
			// A failure to copy the time dependence is ignored, and the rest of the update still
			// runs.
			try {
				setTimeDependence(other.getTimeDependence());
			} catch (Exception e) {
				// Ignored
			}
			// Index lists are taken over first so that the other object's keys can be put here.
			if (!isSame(other.getIndexLists(), getIndexLists())) {
				setIndexLists(other.values
						.getIndexLists());
			}

			// Remove old values not present in the new entry data object
			Set<IndexKey> hisKeys = other.values.keySet();
			// Keys are copied into an array because put changes the container during the loop.
			// Keys absent from the other object get a null entry; they are not removed.
			IndexKey[] keys = values.keySet().toArray(
					new IndexKey[values.keySet().size()]);
			for (IndexKey key : keys) {
				if (!hisKeys.contains(key)) {
					put(null, key.getIndices());
				}
			}

			// New values and existing updates
			for (Map.Entry<IndexKey, V> hisEntry : other.values.entrySet()) {
				V entry = hisEntry.getValue();
				Object[] indices = hisEntry.getKey().getIndices();
				// Null or empty entries become null here. Others are cloned, since put reparents
				// the entry and the two objects must not share it.
				if (entry == null || entry.isEmpty()) {
					put(null, indices);
				} else {
					put(DataObjectFactory.clone(entry), indices);
				}
			}
		} finally {
			if (model != null) {
				model.setValidationEnabled(wasEnabled);
			}
		}
	}

	public Set<IndexKey> keySet() {
		return values.keySet();
	}

	public Set<Entry<IndexKey, V>> entrySet() {
		return values.entrySet();
	}

	/**
	 * @return The parent of this entry data object.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public DataObjectModel<?> getParent() {
		return (DataObjectModel) super.getParent();
	}

	/**
	 * The entry value at the specified integer position in the value container.
	 * 
	 * @param indices
	 * 
	 * @return the entry
	 */
	@Override
	public V getByInt(int... indices) {
		return values.getByInt(indices);
	}

	/**
	 * The entry value at the specified position in the value container.
	 * 
	 * @param indices
	 * 
	 * @return the entry
	 */
	@Override
	public V get(Object... indices) {
		return values.get(indices);
	}

	/**
	 * The dimension of this object
	 * 
	 * @return The number of dimensions
	 */
	@Override
	public int getDimension() {
		return values.getDimension();
	}
	
	public boolean isScenarioDependent(){
		return scenarioDependent;
	}
	
	public int getDimensionForScenario(){
		// The scenario list is not counted. For example, three index lists of which one is a
		// scenario list give 2.
		return scenarioDependent ? getDimension()-1 : getDimension();
	}

	/**
	 * The index list corresponding to a dimension of this object.
	 * 
	 * @param dimension
	 * 
	 * @return The index list, if exists
	 */
	@Override
	public EcolegoIndexList getIndexList(int dimension) {
		return values.getIndexList(dimension);
	}

	/**
	 * The index lists for this object. A zero dimension object will return an
	 * array of lenght 0.
	 * 
	 * @return The index lists for this object
	 */
	@Override
	public EcolegoIndexList[] getIndexLists() {
		return values.getIndexLists();
	}

	/**
	 * Finds the indices for the specified names
	 * 
	 * @param names
	 * @return The indices of the names
	 */
	public int[] getIndices(Object... names) {
		return values.getIndices(names);
	}

	public Object[] getNames(int... indices) {
		return values.getNames(indices);
	}
	
	/**
	 * The size of the internal container, which equals the number of set
	 * entries.
	 * 
	 * @return The size of the internal container
	 */
	public int getSize() {
		return values.getSize();
	}

	/**
	 * The values in this datatype
	 * 
	 * @return All values for this object.
	 */
	public Collection<V> getValues() {
		return values.getValues();
	}

	/**
	 * Returns the internal value container.
	 * 
	 * @return The internal value container.
	 */
	protected IValueContainer<V, EcolegoIndexList> getContainer() {
		return values;
	}

	public Object[] indexOf(Object o) {
		return ((DefaultValueContainer)values).indexOf(o);
	}
	
	public Iterator<Object[]> iterateIndices() {
		return values.iterateIndices();
	}

	/**
	 * An iterator over all the values in this container.
	 * 
	 * @return All values for this object.
	 */
	public Iterator<V> iterator() {
		return values.iterator();
	}

	/**
	 * The index lists for this object. The index lists that may be supplied
	 * here must be able to create all the entries for the values that exists in
	 * this entry data object, that is they must all have the same name.
	 * 
	 * @param indexLists
	 *            The new index lists for this object
	 */
	@Override
	public void setIndexLists(EcolegoIndexList... indexLists) {
		// Index lists are compared by identity and position. The same lists in the same order
		// change nothing and fire no event.
		EcolegoIndexList[] old = getIndexLists();		
		if (isSame(indexLists, old)) { 
			return;
		}
		Map<IIndexList, List<Object>> sharedIndexLists = new HashMap<IIndexList, List<Object>>();
		Map<Object, Object> indexToIndex = new HashMap<Object, Object>();
		// For each old list, this finds its indices whose names also occur in a new list and maps
		// each old index to its namesake. Once an old list has a match, later new lists are not
		// searched for it. Entries on indices without a namesake are not carried over.
		for (int o = 0; o < old.length; o++) {
			for (int n = 0; n < indexLists.length; n++) {
				if (!sharedIndexLists.containsKey(old[o])) {
					for (int i = 0; i < old[o].size(); i++) {
						Object oldIndex = old[o].get(i);
						Object newIndex = indexLists[n].getByName(oldIndex.toString());
						if (newIndex != null) {
							List<Object> shared = sharedIndexLists.get(old[o]);
							if (shared == null) {
								shared = new ArrayList<Object>();
								sharedIndexLists.put(old[o], shared);
							}
							shared.add(oldIndex);
							indexToIndex.put(oldIndex, newIndex);
						}
					}
				}
			}
		}

		int count = 0;
		List<?>[] lists = new List<?>[sharedIndexLists.size()];
		for (IIndexList key : sharedIndexLists.keySet()) {
			List<Object> shared = sharedIndexLists.get(key);
			// The trailing null lets a combination leave this list out. trim then drops the null,
			// so entries keyed by fewer indices are also found.
			shared.add(null);
			lists[count++] = shared;
		}

		Map<Object[], V> backup = new HashMap<Object[], V>();
		Iterator<Object[]> it = IndexListIterator.create(null, lists);
		
		while (it.hasNext()) {
			Object[] oldIndices = trim(it.next());
			V entry = get(oldIndices);
			if (entry != null) {
				backup.put(oldIndices, entry);
			}
		}
		// The entry without indices is backed up separately under the empty array.
		V entry = get();
		if (entry != null) {
			backup.put(Util.EMPTY_ARRAY, entry);
		}
		// Entries are cleared while the old lists are still in place, so their keys still resolve.
		clear(); 

		addIndexHandler(old, indexLists);
		values.setIndexLists(indexLists);
		checkScenarioDependence();
		Object[] newIndices;
		// Each backed-up key is translated index by index to the new lists' objects before it is
		// put back.
		for (Object[] oldIndices : backup.keySet()) {
			newIndices = new Object[oldIndices.length];
			for (int i = 0; i < oldIndices.length; i++) {
				newIndices[i] = indexToIndex.get(oldIndices[i]);
			}
			put(backup.get(oldIndices), newIndices);
		}
		backup = null;

		// "index-lists" is the same key as PROPERTY_INDEX_LISTS.
		firePropertyChange("index-lists", old, indexLists);
		invalidateEntries();
	}

	/**
	 * True if any of the current index lists is a scenario list.
	 */
	private void checkScenarioDependence() {
		scenarioDependent = false;
		for(EcolegoIndexList list : values.getIndexLists()){
			if(DomainUtil.isScenarioList(list)){
				scenarioDependent = true;
			}
		}
	}

	/**
	 * Removes the null elements from the specified array.
	 * 
	 * @param next
	 * @return The array without null elements, or <code>next</code> itself if
	 *         it has none
	 */
	public static final Object[] trim(Object[] next) {
		// Returns the given array itself when it holds no null, so callers must not assume a copy.
		int nullCount = 0;
		for (int i = 0; i < next.length; i++) {
			if (next[i] == null) {
				nullCount++;
			}
		}
		if (nullCount > 0) {
			Object[] trimmed = new Object[next.length - nullCount];
			int count = 0;
			for (int i = 0; i < next.length; i++) {
				if (next[i] != null) {
					trimmed[count++] = next[i];
				}
			}
			return trimmed;
		}
		return next;
	}

	public void clear() {
		// Keys are copied first because remove changes the live key set.
		Set<IndexKey> allKeys = keySet();
		List<IndexKey> clone = new ArrayList<IndexKey>(allKeys.size());
		clone.addAll(allKeys);
		for (IndexKey key : clone) {
			remove(key.getIndices());
		}
	}

	/**
	 * One handler is shared by all lists. It is moved from the old lists to the new ones, and null
	 * lists are skipped.
	 */
	private void addIndexHandler(EcolegoIndexList[] old,
			EcolegoIndexList[] indexLists) {
		if (old != null && old.length > 0)
			for (EcolegoIndexList list : old) {
				if (list != null)
					list.removeVetoableChangeListener(indexListHandler);
			}
		if (indexLists != null && indexLists.length > 0) {
			if (indexListHandler == null) {
				indexListHandler = new IndexListHandler<V>(this);
			}
			for (EcolegoIndexList list : indexLists)
				if (list != null)
					list.addVetoableChangeListener(indexListHandler);
		}
	}

	private void invalidateEntries() {
		InvalidatorVisitor invalidator = new InvalidatorVisitor(
				ERevalidationCommand.ALL);
		accept(invalidator);
	}

	/**
	 * Sets the specified entry at the specified indices in this object. The
	 * specified entry is put even if it is null. To remove an entry use
	 * {@link #remove(Object...)}.
	 * 
	 * @param value
	 *            The value of the entry.
	 * @param indices
	 *            The position of the entry.
	 */
	@Override
	public void put(V value, Object... indices) {
		V old = values.get(indices);
		// Equal values cause no event and no invalidation. Otherwise the old entry is detached
		// (listener, notify, parent) and the new one is attached in the reverse order.
		if (!Util.deepEquals(old, value)) {
			if (old != null) {
				old.removePropertyChangeListener(relayer);
				old.removeNotify();
				old.setParent(null);
			}
			if (value != null) {
				value.setParent(this);
				value.addNotify();
				value.addPropertyChangeListener(relayer);
			}
			// A null value is stored, so its key stays in the container; only remove drops the
			// key.
			values.put(value, indices);
			firePropertyChange("elements", old, value);
			invalidate();
		}
	}

	/**
	 * Removes the entry at the specified position in the value container.
	 * 
	 * @param indices
	 *            The position of the entry.
	 */
	@Override
	public void remove(Object... indices) {
		// put with null first detaches the old entry and fires the change; only then is the key
		// removed.
		put(null, indices);
		values.remove(indices);
	}

	/**
	 * Checks whether this entry data object is scalar, i.e has dimension 0.
	 * 
	 * @return true if scalar.
	 */
	public boolean isScalar() {
		return getDimension() == 0;
	}

	/**
	 * Returns the enabled indicies of the specified index list.
	 * 
	 * @param dimension
	 *            The index list.
	 * @return All the enabled indicies of the specified list.
	 */
	public List<IIndex> getEnabledIndices(int dimension) {
		return getIndexList(dimension).getEnabled();
	}

	/**
	 * Returns the result of enabled {@link #indexOf} method for the specified
	 * index list.
	 * 
	 * @param dimension
	 *            The index list.
	 * @param object
	 *            The index to find.
	 * 
	 * @return The position of the specified index in the index list or -1 it is
	 *         not present or disabled.
	 */
	public int getEnabledIndexOf(int dimension, IIndex object) {
		return getIndexList(dimension).getEnabled().indexOf(object);
	}

	@Override
	public void addNotify() {
		for (Iterator iterator = values.iterator(); iterator.hasNext();) {
			V value = (V) iterator.next();
			if (value != null)
				value.addNotify();
		}
	}

	@Override
	public void removeNotify() {
		for (Iterator iterator = values.iterator(); iterator.hasNext();) {
			V value = (V) iterator.next();
			if (value != null)
				value.removeNotify();
		}
	}

	/**
	 * Returns how the object is time dependent.
	 * 
	 * @return How the object is time dependent.
	 * @see {@link EntryDataObject#setTimeDependence(ETimeDependence)}
	 */
	public ETimeDependence getTimeDependence() {
		return timeDependence;
	}

	/**
	 * Sets how the object should be interpreted as time dependent. If null, the
	 * object should not be time dependent. This operation will fire a property
	 * change with key {@link #PROPERTY_TIME_DEPENDENCE}.
	 * 
	 * @param timeDependence
	 *            How the object should be interpreted.
	 */
	public void setTimeDependence(ETimeDependence timeDependence) {
		ETimeDependence old = getTimeDependence();
		this.timeDependence = timeDependence;
		firePropertyChange(PROPERTY_TIME_DEPENDENCE, old, timeDependence);
	}

	@Override
	public void accept(IVisitor v) {
		// This object is visited before its entries, and null entries are skipped.
		v.visit(this);
		for (Iterator iterator = values.iterator(); iterator.hasNext();) {
			V value = (V) iterator.next();
			if (value != null) {
				value.accept(v);
			}
		}
	}

	@Override
	public void setIndexList(int dimension, EcolegoIndexList list) {
		// Single lists cannot be replaced; use setIndexLists.
		throw new NotImplementedException();
	}

	/**
	 * Removes the affected entries of the container when an index is removed
	 * from or replaced in one of its index lists.
	 */
	public static class IndexListHandler<V extends ValueContainerEntry>
			implements VetoableChangeListener {

		/**
		 * Weak so that an index list does not keep this object alive.
		 */
		WeakReference<EntryDataObject<V>> containerRef;

		public IndexListHandler(EntryDataObject<V> container) {
			this.containerRef = new WeakReference<EntryDataObject<V>>(container);
		}

		@Override
		public void vetoableChange(PropertyChangeEvent event) {
			if (event.getSource() instanceof EcolegoIndexList) {
				EntryDataObject<?> container = containerRef.get();
				// Once the object is gone, the handler unregisters itself on the next event from
				// that list.
				if (container == null) {
					EcolegoIndexList source = (EcolegoIndexList) event.getSource();
					source.removeVetoableChangeListener(this);
				}
				else {
					Object removedIndex = event.getOldValue();
					Object newIndex = event.getNewValue();
					// Remove means the old index is set and the new one is null. Replace means
					// both are set and are not the same object. Additions are ignored, and no
					// change is ever vetoed.
					boolean remove = removedIndex != null && newIndex == null, replace = removedIndex != null && newIndex != null
							&& removedIndex != newIndex;
					if (remove || replace) {
						EcolegoIndexList source = (EcolegoIndexList) event.getSource();
						// Stays -1 if the source is not one of the object's current lists.
						int dim = -1;
						EcolegoIndexList[] indexLists = container
								.getIndexLists();
						for (int i = 0; i < indexLists.length; i++) {
							if (source == indexLists[i]) {
								dim = i;
								break;
							}
						}
						List<Object[]> affectedIndices = null;

						List<IIndex>[] withDefault = DomainUtil
								.getIndexLists(
										container,
										false,
										true,
										// Add the default index to all!
										false, false);

						Iterator<Object[]> i = IndexListIterator.create(
								container, withDefault, removedIndex, dim);
						// Keys are collected first and removed after the loop, so removals do not
						// disturb the iteration. Each key is copied so it does not depend on the
						// iterator's array.
						while (i.hasNext()) {
							Object[] indices = i.next();
							if (affectedIndices == null) {
								affectedIndices = new ArrayList<Object[]>();
							}
							affectedIndices.add(indices.clone());
						}
						if (affectedIndices != null) {
							for (Object[] indices : affectedIndices) {
								container.remove(indices);
							}
						}
						return;
					}
				}
			}
		}
	}

	public boolean isSame(EcolegoIndexList[] o1, EcolegoIndexList[] o2) {
		// A null array never counts as the same, so update always calls setIndexLists when either
		// side is null. Lists are compared by identity.
		if (o1 == null || o2 == null || o1.length != o2.length) {
			return false;
		}
		for (int i = 0; i < o1.length; i++) {
			if (o1[i] != o2[i]) {
				return false;
			}
		}
		return true;
	}

	@Override
	public IUnit getUnit() {
		// The unit is kept on the entry without indices, and is null if there is none.
		ValueContainerEntry def = get();
		return def != null ? def.getValueUnit() : null;
	}

	@Override
	public void setUnit(IUnit unit) {
		// FIXME: Why do we have to do this?
		if (values != null) {
			V def = get();
			// A null unit with no default entry needs no holder.
			if (unit == null && def == null) {
				return;
			}
			// A missing default entry is created and stored so the unit has a holder.
			if (def == null) {
				def = createDefaultEntry();
				put(def);
			}
	
			def.setValueUnit(unit);
		}
	}
	
	public V createDefaultEntry() {
		return null;
	}
	
	@Override
	public boolean getSupportsArguments(){
		return false;
	}
	
	public boolean isPublishable(){
		// Publishable only if visible and not taking arguments.
		return isVisible() && !getSupportsArguments();
	}
}
