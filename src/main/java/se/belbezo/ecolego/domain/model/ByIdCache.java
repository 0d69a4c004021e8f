/*
 * Indexes model nodes by string id, by `GUID` and by database `GUID`, and keeps entry data objects
 * in a separate map by id. `addModel` subscribes to any model except a `NuclideDecayModel` and
 * indexes its current elements. Later "elements", "id", "guid" and "dbguid" events keep the maps
 * in step. Indexing an entry data object also walks its value-container entries, and events
 * touching an `IIndex` are ignored.
 */
package se.belbezo.ecolego.domain.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.model.IDataObjectModel;
import se.belbezo.facilialib.domain.model.NuclideDecayModel;
import se.belbezo.facilialib.util.CacheUtil;

/**
 * Takes care of mapping IDataObjects, by different maps.
 */
public final class ByIdCache implements PropertyChangeListener {

	/**
	 * Looked up by string equality. `byGUID` below is an `IdentityHashMap`, so a `GUID` finds its
	 * node only if it is the same object that was stored.
	 */
	Map<String, IDataObject> all = new HashMap<String, IDataObject>();
	Map<String, EntryDataObject<?>> inventories;
	Map<GUID, IModelNode> byGUID = new IdentityHashMap<GUID, IModelNode>();
	/**
	 * Holds a list per database `GUID`, since several entries can carry the same one.
	 */
	Map<GUID, List<ValueContainerEntry>> byDBGUID = new IdentityHashMap<GUID, List<ValueContainerEntry>>();

	public ByIdCache() {
		inventories = new HashMap<String, EntryDataObject<?>>();

	}

	public void trim() {
		CacheUtil.trim(byDBGUID);
	}

	public void addModel(IDataObjectModel<?> model) {
		if (!(model instanceof NuclideDecayModel)) {
			// The listener is attached before the existing elements are indexed.
			model.addPropertyChangeListener(this);
			for (Object element : model) {
				IDataObject o = (IDataObject) element;
				handleAdd(o);
			}
		}
	}

	public final IDataObject get(String id) {
		return all.get(id);
	}

	public EntryDataObject<?> getEntryDataObject(String id) {
		return inventories.get(id);
	}

	public IModelNode get(GUID guid) {
		return byGUID.get(guid);
	}

	public List<ValueContainerEntry> getByDBGuid(GUID guid) {
		return byDBGUID.get(guid);
	}

	public Set<GUID> getDBGUIDS() {
		// The map's live key set, so it changes as entries are added or removed.
		return byDBGUID.keySet();
	}

	public Map<String, EntryDataObject<?>> getEntryDataObjects() {
		// The map itself, so changes made by a caller change the cache.
		return inventories;
	}

	private void handleRemove(IModelNode node) {

		byGUID.remove(node.getGUID());
		// A value-container entry leaves only the `GUID` tables. An entry data object also leaves
		// both id maps and then recurses over its own entries.
		if (node instanceof ValueContainerEntry) {
			GUID oldId = ((ValueContainerEntry) node).getDBGUID();
			if (oldId != null) {
				CacheUtil.removeFromListCache(oldId, (ValueContainerEntry) node, byDBGUID);
			}
		} else {
			if (node instanceof IDataObject) {
				IDataObject dataObject = (IDataObject) node;
				all.remove(dataObject.getId());
				if (node instanceof EntryDataObject) {
					EntryDataObject<?> edo = (EntryDataObject<?>) node;
					inventories.remove(edo.getId());
					for (ValueContainerEntry e : edo)
						handleRemove(e);
				}
			}
		}
	}

	private void handleChanged(String oldId, String newId) {
		// Moves the object to its new id key. If nothing was stored under `oldId`, null is stored
		// under `newId`.
		IDataObject d = all.remove(oldId);
		all.put(newId, d);
		EntryDataObject<?> edo = inventories.remove(oldId);
		if (edo != null) {
			inventories.put(newId, edo);
		}
	}

	private void handleChanged(GUID oldId, GUID newId) {
		IModelNode d = byGUID.remove(oldId);
		byGUID.put(newId, d);
	}

	/**
	 * Either id may be null, meaning the entry had or gets no database `GUID`; that side is simply
	 * skipped.
	 */
	private void handleChangedDBGUID(ValueContainerEntry d, GUID oldId, GUID newId) {
		if (oldId != null)
			CacheUtil.removeFromListCache(oldId, d, byDBGUID);
		if (newId != null)
			CacheUtil.addToListCache(newId, d, byDBGUID);
	}

	private void handleAdd(IModelNode node) {
		// Every node goes into `byGUID`. The checks below are separate ifs, so a node of several
		// kinds is indexed in every matching map.
		byGUID.put(node.getGUID(), node);
		if (node instanceof ValueContainerEntry) {
			GUID dbGUID = ((ValueContainerEntry) node).getDBGUID();
			if (dbGUID != null) {
				CacheUtil.addToListCache(dbGUID, (ValueContainerEntry) node, byDBGUID);
			}
		}
		if (node instanceof IDataObject) {
			IDataObject dataObject = (IDataObject) node;
			all.put(dataObject.getId(), dataObject);
			if (node instanceof EntryDataObject) {
				EntryDataObject<?> edo = (EntryDataObject<?>) node;
				inventories.put(edo.getId(), edo);
				// Entries are indexed through the same method, so their `GUID` and database `GUID`
				// are recorded too.
				for (ValueContainerEntry e : edo)
					handleAdd(e);
			}
		}

	}

	public final void propertyChange(PropertyChangeEvent event) {
		String property = event.getPropertyName();
		Object source = event.getSource();

		// This check runs first, so even an "elements" event that adds or removes an index changes
		// nothing here.
		if (source instanceof IIndex || event.getNewValue() instanceof IIndex || event.getOldValue() instanceof IIndex) {
			// ignore any index property changes
			return;
		}

		if ("elements".equals(property)) {

			// The old value is removed before the new one is added, so an event carrying both
			// swaps one node for the other.
			IModelNode oldValue = (IModelNode) event.getOldValue();
			IModelNode newValue = (IModelNode) event.getNewValue();
			if (oldValue != null) {
				handleRemove(oldValue);
			}
			if (newValue != null) {
				handleAdd(newValue);
			}
		} else if (property.equals("id")) {
			handleChanged((String) event.getOldValue(), (String) event.getNewValue());
		} else if (property.equals("dbguid")) {
			handleChangedDBGUID((ValueContainerEntry) source, (GUID) event.getOldValue(), (GUID) event.getNewValue());
		} else if (property.equals("guid")) {
			handleChanged((GUID) event.getOldValue(), (GUID) event.getNewValue());
		}

	}
}
