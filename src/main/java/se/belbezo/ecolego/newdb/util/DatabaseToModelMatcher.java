/*
 * Links database instances to the parameters and subsystems of a data model. The constructor
 * caches the model's subsystems sorted with DataObjectFinder.DepthComparator(false) and, for each
 * subsystem, the names on its path below the root. The tag searches walk that order and test
 * whether an instance's tags contain a whole path. matchInstanceToParameter tries GUID, then ID,
 * then tags, and moves on only while nothing has been recorded. References handed out are
 * remembered for the matcher's lifetime, so one matcher returns a given reference at most once.
 */
package se.belbezo.ecolego.newdb.util;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.ui.workbench.dialogs.db.parameters.ImportInfo;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.newdb.domain.DatabaseEntry;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseValueType;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.domain.sql.ClosableIterator;
import se.belbezo.newdb.util.DatabaseUtil;

public class DatabaseToModelMatcher {

	DataModel model;
	List<ISubSystem> subSystemsByDepth;
	Map<ISubSystem, List<String>> subsToTags;

	/**
	 * Filled by addMatch; keeps one parameter or scenario entry from being claimed by two
	 * instances.
	 */
	Set<InventoryReference> matched;
    private final IDatabaseModel databaseModel;


	public DatabaseToModelMatcher(IDatabaseModel databaseModel, DataModel model) {
		this.model = model;
		this.databaseModel = databaseModel;
		subSystemsByDepth = model.getFinder().getFullSubSystemHierarchy();
		Collections.sort(subSystemsByDepth, new DataObjectFinder.DepthComparator(false));
		subsToTags = new HashMap<ISubSystem, List<String>>();
		for (ISubSystem s : subSystemsByDepth) {
			List<String> names = getHierarchyNames(s);
			subsToTags.put(s, names);
		}

		matched = new HashSet<InventoryReference>();
	}

	/**
	 * Walks parent links up to but excluding the root, deepest name first: C under B under A, with
	 * A directly under the root, gives [C, B, A]. The root itself gives an empty list, which
	 * containsAll accepts for any tags.
	 */
	private List<String> getHierarchyNames(ISubSystem s) {
		List<String> names = new ArrayList<String>();
		while (!s.isRoot()) {
			names.add(s.getName());
			s = s.getSubSystem();
		}
		return names;
	}

	public List<ImportInfo> matchInstanceToParameter(DatabaseInstance instance, DataModel dataModel) {
		List<ImportInfo> matches = new ArrayList<ImportInfo>();

		// Each later strategy runs only while matches is still empty, including when every
		// reference found earlier had already been taken.
		matchAgainstGUID(instance, matches);

		if (matches.isEmpty()) {
			matchAgainstID(instance, matches);
		}

		if (matches.isEmpty()) {
			// No match found using GUID or ID, default to matching tag-paths
			List<String> tags = DomainUtil.getNames(instance.getTags());
			String name = instance.getDefinition().getName();
			// Every subsystem that holds an entry object of the definition's name, and whose whole
			// path appears among the tags, adds a match. For example, tags [Site, Lake, S1] accept
			// the object in Lake under Site, whose path is [Lake, Site].
			for (ISubSystem s : subSystemsByDepth) {
				IDataObject d = model.getFinder().getEntryDataObjectByName(s, name);
				if (d != null) {
					EntryDataObject<?> edo = (EntryDataObject<?>) d;
					List<String> subSystemNames = subsToTags.get(s);
					if (tags.containsAll(subSystemNames)) {
						// This is the right hierarchy for the instance being matched
						IIndex index;
						if (edo.isScenarioDependent() && (index = findScenarioIndex(tags, edo)) != null) {
							addMatch(matches, instance, new InventoryReference((IEntryDataObject) edo, new Object[]{index}), "TAG");
						} else {
							addMatch(matches, instance, new InventoryReference((IEntryDataObject) edo), "TAG");
						}
					}
				}
			}
		}
		return matches;
	}

	/**
	 * Returns the first tag, in tag order, that names an index of the object's scenario index
	 * list, or null if none does.
	 */
	private IIndex findScenarioIndex(List<String> tags, EntryDataObject<?> edo) {
		EcolegoIndexList list = DomainUtil.getScenarioIndexList(edo);
		for (String tag : tags) {
			IIndex scenarioIndex = DomainUtil.getByName(tag, list);
			if (scenarioIndex != null) {
				return scenarioIndex;
			}
		}
		return null;
	}

	/**
	 * Each entry carrying the instance's GUID leads to its owning object. That object's default
	 * entry, and each scenario entry if it is scenario dependent, are compared with the GUID;
	 * every hit adds a reference, indexed for scenario entries.
	 */
	private void matchAgainstGUID(DatabaseInstance instance, List<ImportInfo> matches) {
		GUID guid = instance.getGuid();
		List<ValueContainerEntry> entries = model.getFinder().getByDBGUID(guid);
		if (!CollectionUtil.isEmpty(entries)) {
			// Collect the distinct parameters owning the matching entries
			Set<EntryDataObject<?>> parametersInvolved = Sets.newIdentityHashSet();
			for (ValueContainerEntry entry : entries) {
				parametersInvolved.add(entry.getParent());
			}

			for (EntryDataObject<?> edo : parametersInvolved) {
				ValueContainerEntry def = edo.get();
				if (def != null && def.getDBGUID() == guid) {
					addMatch(matches, instance, new InventoryReference((IEntryDataObject) edo), "GUID");
				}
				if (edo.isScenarioDependent()) {
					EcolegoIndexList indices = DomainUtil.getScenarioIndexList(edo);
					for (IIndex index : indices) {
						def = edo.get(index);
						if (def != null && def.getDBGUID() == guid) {
							addMatch(matches, instance, new InventoryReference((IEntryDataObject) edo, new Object[]{index}), "GUID");
						}
					}
				}
			}
		}
	}

	/**
	 * A scenario-dependent object is tried first at the index named by the tags; the whole object
	 * is added only if that attempt added nothing.
	 */
	private void matchAgainstID(DatabaseInstance instance, List<ImportInfo> matches) {
		String id = (String) instance.getPropertyValueObject(IDataObject.ID.getName());
		if (id != null) {
			EntryDataObject<?> edo = model.getFinder().getEntryDataObjectById(id);
			if (edo != null) {
				if (edo.isScenarioDependent()) {
					List<String> tags = DomainUtil.getNames(instance.getTags());
					IIndex index;
					if (edo.isScenarioDependent() && (index = findScenarioIndex(tags, edo)) != null) {
						addMatch(matches, instance, new InventoryReference((IEntryDataObject) edo, new Object[]{index}), "ID");
					}
				}
				if (matches.isEmpty()) {
					addMatch(matches, instance, new InventoryReference((IEntryDataObject) edo), "ID");
				}
			}
		}
	}

	/**
	 * A reference already in matched is dropped silently, so the caller may get fewer matches than
	 * were found.
	 */
	private void addMatch(List<ImportInfo> matches, DatabaseInstance instance, InventoryReference inventoryReference, String link) {
		if (!matched.contains(inventoryReference)) {
			matched.add(inventoryReference);
			matches.add(new ImportInfo(instance, inventoryReference, link));
		}
	}

	/**
	 * The ID's ancestor is tried first and used when it resolves to an ISubSystem. Otherwise the
	 * result is the first subsystem, in the cached order, whose whole path is among the tags, or
	 * null.
	 */
	public ISubSystem matchInstanceToSubSystem(DatabaseInstance instance, DataModel dataModel) {
		// Compare parent part of ID and check if it matches a subsystem
		String id = (String) instance.getPropertyValueObject(IDataObject.ID.getName());
		if (id != null) {
			String ancestorId = DataObjectFinder.getAncestorId(id);
			IDataObject subSystem = dataModel.getFinder().getById(ancestorId);
			if (subSystem != null && subSystem instanceof ISubSystem) {
				return (ISubSystem) subSystem;
			}
		}

		List<String> tags = DomainUtil.getNames(instance.getTags());
		for (ISubSystem s : subSystemsByDepth) {
			List<String> subSystemNames = subsToTags.get(s);
			// The deepest subsystem whose whole name hierarchy is among the tags
			if (tags.containsAll(subSystemNames)) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Static. An explicit type property decides the class; otherwise it is the first entry value
	 * type that EcolegoDatabaseUtil maps to a block type, else EcolegoParameter.
	 */
	public static Class<?> matchInstanceToType(DatabaseInstance instance, IDatabaseModel databaseModel) {
		String typeName = (String) instance.getPropertyValueObject(DatabaseUtil.TYPE.getName());
		if (typeName != null) {
			return DataObjectFactory.getClass(typeName);
		} else {
			ClosableIterator iterator = databaseModel.iterateEntries(instance);
			try {
			while (iterator.hasNext()) {
				List<DatabaseEntry> chunk = (List<DatabaseEntry>) iterator.next();
				for (DatabaseEntry entry : chunk) {
					Set<DatabaseValueType> types = entry.getValues().keySet();
					for (DatabaseValueType type : types) {
						Class<?> blockType = EcolegoDatabaseUtil.getBlockType(type.getName());
						if (blockType != null) {
							return blockType;
						}
					}
				}
			}
			} finally {
				// Also runs on the early return from inside the loop, so the iterator is closed
				// either way.
				iterator.close();
			}
		}
		return EcolegoParameter.class;
	}
}
