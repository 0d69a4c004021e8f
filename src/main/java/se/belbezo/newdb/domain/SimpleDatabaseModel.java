/*
 * Keeps a whole database model in memory: instances in a list, their entries in a map keyed by
 * instance, and comments and attachments in maps keyed by id. Value types, tags, units, index
 * lists, references and distributions go to the stores of AbstractDatabaseModel through its add
 * methods. The create methods take their ids from one counter. Changes are reported with
 * fireDatabaseEvent using type 1 for a definition updated, 2 for an index list added, 3 for an
 * index list updated, 5 for an entry updated, 6 for an instance added, 7 for an instance updated
 * and 8 for an instance removed. User, role, review and history queries answer empty or null.
 */
package se.belbezo.newdb.domain;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.math.common.DistributionParser;
import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;
import se.belbezo.math.stat.samp.IDistribution;
import se.belbezo.newdb.domain.sql.ClosableIterator;

/**
 * A database model held in memory only, e.g. one read from a file. Ids are handed out by a
 * counter. There are no users, roles, reviews or history.
 */
public class SimpleDatabaseModel extends AbstractDatabaseModel {

	/**
	 * Starts at 1, so counter ids never collide with the placeholder project's 0 or the -1 of
	 * objects not yet stored.
	 */
	private int nextId = 1;

	private final List<DatabaseInstance> instances = new ArrayList<DatabaseInstance>();

	/**
	 * Each instance added through addInstanceImpl gets its own list here; createEntryFor also
	 * creates one for an instance that lacks it.
	 */
	private final Map<DatabaseInstance, List<DatabaseEntry>> entries = new HashMap<DatabaseInstance, List<DatabaseEntry>>();

	private final Map<Integer, DatabaseComment> comments = new HashMap<Integer, DatabaseComment>();

	private final Map<Integer, DatabaseAttachment> attachments = new HashMap<Integer, DatabaseAttachment>();

	public SimpleDatabaseModel() {
		currentProject = new DatabaseProject(0, "", "");
	}

	/**
	 * Synchronized so concurrent callers get distinct ids; past Integer.MAX_VALUE the increment
	 * wraps to negative values.
	 */
	protected synchronized int generateId() {
		return nextId++;
	}

	/**
	 * The counter is not reset, so ids handed out after clear keep rising from where they were.
	 */
	@Override
	public void clear() {
		super.clear();
		clearCurrentProject();
		instances.clear();
		entries.clear();
		comments.clear();
		attachments.clear();
	}

	@Override
	public void connect() throws SQLException {
	}

	@Override
	public void initialize() throws SQLException {
	}

	/**
	 * Accepts any username and password, since this model has no users to check them against.
	 */
	@Override
	public boolean login(String username, String password) {
		return true;
	}

	@Override
	public Collection<DatabaseUser> getUsers() {
		return Collections.emptyList();
	}

	@Override
	public List<DatabaseUser> getUsers(DatabaseRole role) {
		return Collections.emptyList();
	}

	@Override
	public DatabaseRole getRole(int id) {
		return null;
	}

	@Override
	public void setCurrentProject(DatabaseProject project) {
		currentProject = project;
	}

	@Override
	public DatabaseValueType createValueType(String name, Class<?> valueClass, String description) {
		return addValueType(new DatabaseValueType(generateId(), name, valueClass, description));
	}

	/**
	 * The value types used by the entries of the instance, in name order.
	 */
	@Override
	public List<DatabaseValueType> getValueTypes(DatabaseInstance instance) {
		// Collects each value type once over all entries, using DatabaseValueType.equals, which
		// compares names. One entry holding "Value" and "Min" and another holding "Value" give
		// [Min, Value]. A null or unknown instance gives an empty list.
		List<DatabaseValueType> types = new ArrayList<DatabaseValueType>();
		List<DatabaseEntry> list = instance != null ? entries.get(instance) : null;
		if (list != null) {
			for (DatabaseEntry entry : list) {
				for (DatabaseValueType type : entry.getValues().keySet()) {
					if (!types.contains(type))
						types.add(type);
				}
			}
		}
		Collections.sort(types, DatabaseValueType.COMPARATOR);
		return types;
	}

	@Override
	public DatabasePropertyType createPropertyType(String name, Class<?> clazz, String description) {
		DatabasePropertyType type = new DatabasePropertyType(generateId(), currentProject, name, clazz, description);
		addPropertyType(type);
		return type;
	}

	@Override
	public DatabaseDefinition createDefinition(String name, DatabaseUnit unit, List<DatabaseIndexList> indexLists, Map<String, Object> properties) {
		// Only builds the definition with a counter id; it is neither registered with the model
		// nor announced by an event here.
		return new DatabaseDefinition(generateId(), currentProject, name, unit, indexLists, properties);
	}

	@Override
	public void updateDefinition(DatabaseDefinition definition, String name, DatabaseUnit unit, List<DatabaseIndexList> indexLists,
			Map<String, Object> properties) {
		definition.setName(name);
		definition.setUnit(unit);
		definition.setIndexLists(indexLists);
		// Properties are merged, not replaced: keys absent from the map keep their old values, and
		// a null map changes none.
		if (properties != null) {
			for (Map.Entry<String, Object> e : properties.entrySet())
				definition.setProperty(e.getKey(), e.getValue());
		}
		// Fires type 1 with the definition as both old and new value, at the position getIndex
		// reports.
		fireDatabaseEvent(1, getIndex(definition), definition, definition);
	}

	@Override
	public DatabaseTag createTag(String name) {
		DatabaseTag tag = new DatabaseTag(generateId(), currentProject, name);
		addTag(tag);
		return tag;
	}

	/**
	 * Iterates the tags of all instances that carry every one of the given tags.
	 */
	@Override
	public ClosableIterator<DatabaseTag> getTags(Set<DatabaseTag> tags) {
		// A LinkedHashSet drops repeated tags and keeps first-seen order. An empty set of wanted
		// tags matches every instance, so all tags in use are then returned.
		final Set<DatabaseTag> result = new java.util.LinkedHashSet<DatabaseTag>();
		for (DatabaseInstance instance : instances) {
			if (instance.getTags().containsAll(tags))
				result.addAll(instance.getTags());
		}
		return iterator(result);
	}

	@Override
	public DatabaseUnit createUnit(String name) {
		DatabaseUnit unit = new DatabaseUnit(generateId(), currentProject, name);
		addUnit(unit);
		return unit;
	}

	@Override
	public DatabaseCategory createCategory(String name, String description) {
		DatabaseCategory category = new DatabaseCategory(generateId(), currentProject, name, description);
		addCategory(category);
		return category;
	}

	@Override
	public DatabaseInstance getInstance(int id) {
		// Linear scan in creation order; null when no instance has the id.
		for (DatabaseInstance instance : instances) {
			if (instance.getId() == id)
				return instance;
		}
		return null;
	}

	@Override
	public DatabaseInstance getInstance(GUID guid) {
		// guid must not be null, as equals is called on it; instances without a GUID never match.
		for (DatabaseInstance instance : instances) {
			if (guid.equals(instance.getGuid()))
				return instance;
		}
		return null;
	}

	@Override
	public DatabaseInstance createInstance(DatabaseDefinition definition, GUID guid, List<DatabaseTag> tags, DatabaseUser user) {
		// The tags are copied, so later changes to the caller's list do not reach the instance;
		// the usability state starts as null.
		DatabaseInstance instance = new DatabaseInstance(generateId(), definition, new ArrayList<DatabaseTag>(tags), guid, user, null);
		addInstanceImpl(instance);
		return instance;
	}

	/**
	 * Registers an instance built elsewhere: adds it, gives it an empty entry list and fires type
	 * 6.
	 */
	protected void addInstanceImpl(DatabaseInstance instance) {
		instances.add(instance);
		entries.put(instance, new ArrayList<DatabaseEntry>());
		fireDatabaseEvent(6, -1, null, instance);
	}

	@Override
	public void removeInstance(DatabaseInstance instance) {
		instances.remove(instance);
		// Its entries go with it; the event carries the removed instance as new value and -1 as
		// index.
		entries.remove(instance);
		fireDatabaseEvent(8, -1, null, instance);
	}

	@Override
	public void updateInstance(DatabaseInstance instance, List<DatabaseTag> tags, DatabaseUser user) {
		instance.setTags(new ArrayList<DatabaseTag>(tags));
		fireDatabaseEvent(7, -1, null, instance);
	}

	public List<DatabaseInstance> getInstances() {
		// Returns the live list, so changes by the caller alter the model without any event.
		return instances;
	}

	@Override
	public List<DatabaseInstance> getInstances(DatabaseDefinition definition) {
		List<DatabaseInstance> result = new ArrayList<DatabaseInstance>();
		for (DatabaseInstance instance : instances) {
			// Compares definitions by identity, so only the very object given matches.
			if (instance.getDefinition() == definition)
				result.add(instance);
		}
		return result;
	}

	/**
	 * Instances of the definition whose tag names contain all the search terms; with exactMatch
	 * the tag names must be exactly the terms.
	 */
	@Override
	public List<DatabaseInstance> getInstances(DatabaseDefinition definition, List<String> searchTerms, boolean exactMatch) {
		List<DatabaseInstance> result = new ArrayList<DatabaseInstance>();
		for (DatabaseInstance instance : getInstances(definition)) {
			List<String> names = new ArrayList<String>();
			for (DatabaseTag tag : instance.getTags())
				names.add(tag.getName());
			// With tags a and b and terms [a], the instance matches unless exactMatch is set.
			// exactMatch needs both name lists to contain each other, so terms [a, b] or [b, a]
			// match. Empty terms match every instance of the definition, or with exactMatch only
			// untagged ones.
			if (names.containsAll(searchTerms) && (!exactMatch || searchTerms.containsAll(names)))
				result.add(instance);
		}
		return result;
	}

	@Override
	public DatabaseEntry getEntry(DatabaseInstance instance, DatabaseIndex[] indices) {
		List<DatabaseEntry> list = entries.get(instance);
		if (list != null) {
			for (DatabaseEntry entry : list) {
				// Index lists compare element by element in order, so indices must be given in the
				// same order as when the entry was created.
				if (entry.getIndices().equals(Arrays.asList(indices)))
					return entry;
			}
		}
		return null;
	}

	@Override
	public DatabaseEntry createEntryFor(DatabaseInstance instance, DatabaseIndex[] indices) {
		// No check for an existing entry is made: a second call with the same indices adds another
		// one, and getEntry keeps returning the first.
		DatabaseEntry entry = new DatabaseEntry(generateId(), instance, indices, null, new LinkedHashMap<DatabaseValueType, DatabaseValue>());
		List<DatabaseEntry> list = entries.get(instance);
		if (list == null) {
			list = new ArrayList<DatabaseEntry>();
			entries.put(instance, list);
		}
		list.add(entry);
		return entry;
	}

	@Override
	public void updateEntry(DatabaseEntry entry, DatabaseDistribution distribution, Map<DatabaseValueType, DatabaseValue> values) {
		entry.setDistribution(distribution);
		// All old values are dropped before the new map is copied in, so a type missing from
		// values disappears from the entry.
		entry.getValues().clear();
		entry.getValues().putAll(values);
		fireDatabaseEvent(5, -1, entry, entry);
	}

	@Override
	public DatabaseIndexList addIndexList(String name, DatabaseIndexList.IndexListType type, DatabaseIndexList parent, String description,
			List<DatabaseIndex> indices) {
		// The indices are copied into an ArrayList, which addIndex later appends to.
		DatabaseIndexList list = new DatabaseIndexList(generateId(), currentProject, name, type, parent, description,
				new ArrayList<DatabaseIndex>(indices));
		addIndexList(list);
		// The event index takes the new list to be the last one in getIndexLists().
		fireDatabaseEvent(2, getIndexLists().size() - 1, null, list);
		return list;
	}

	@Override
	public void updateIndexList(DatabaseIndexList indexList, List<DatabaseIndex> indices) {
		indexList.setIndices(new ArrayList<DatabaseIndex>(indices));
		// indexOf gives -1 when the list is not held by the model.
		fireDatabaseEvent(3, getIndexLists().indexOf(indexList), indexList, indexList);
	}

	@Override
	public DatabaseIndex addIndex(DatabaseIndexList indexList, String name) {
		DatabaseIndex index = createIndex(name);
		// Appends straight to the list's own indices without firing an event, so that list must be
		// modifiable.
		indexList.getIndices().add(index);
		return index;
	}

	@Override
	public DatabaseIndex createIndex(String name) {
		return new DatabaseIndex(generateId(), name, currentProject, null);
	}

	/**
	 * One list of entries per call: all entries of the instance.
	 */
	@Override
	public ClosableIterator<List<DatabaseEntry>> iterateEntries(DatabaseInstance instance) {
		List<DatabaseEntry> list = entries.get(instance);
		// Always yields exactly one list, empty for an unknown instance, so callers see one
		// iteration step rather than none.
		return iterator(Collections.singletonList(list != null ? list : Collections.<DatabaseEntry> emptyList()));
	}

	/**
	 * Matches instances by definition name (contains, ignoring case), dependencies and tags.
	 */
	@Override
	public ClosableIterator<DatabaseInstance> iterateInstances(InstanceSearchCriteria criteria) {
		List<DatabaseInstance> result = new ArrayList<DatabaseInstance>();
		for (DatabaseInstance instance : instances) {
			if (criteria == null || matches(instance, criteria))
				result.add(instance);
		}
		return iterator(result);
	}

	private boolean matches(DatabaseInstance instance, InstanceSearchCriteria criteria) {
		// Each criterion that is null is skipped. The text and dependency checks call
		// getDefinition, so instances must have one when either is set. Text "dos" matches a
		// definition named "Dose".
		String text = criteria.getText();
		if (text != null && !instance.getDefinition().getName().toLowerCase().contains(text.toLowerCase()))
			return false;
		if (criteria.getDependencies() != null && !instance.getDefinition().getIndexLists().containsAll(criteria.getDependencies()))
			return false;
		if (criteria.getTags() != null && !instance.getTags().containsAll(criteria.getTags()))
			return false;
		return true;
	}

	@Override
	public ClosableIterator<DatabaseHistory> iterateHistory() {
		// There is no history or review store here, so both iterators are empty.
		return iterator(Collections.<DatabaseHistory> emptyList());
	}

	@Override
	public ClosableIterator<DatabaseReview> iterateReviews(DatabaseInstance instance) {
		return iterator(Collections.<DatabaseReview> emptyList());
	}

	@Override
	public DatabaseReview getCurrentReview(DatabaseInstance instance) {
		return null;
	}

	/**
	 * A distribution not known yet is made from its metadata: its parameters and the two
	 * truncation bounds become its arguments (array parameters as collections).
	 */
	@Override
	public DatabaseDistribution getDistribution(IDistribution d) {
		// Only a distribution the base class does not know yet is built. A distribution with two
		// parameters gets four arguments: the two, followed by the lower and upper truncation
		// bounds, in that order.
		DatabaseDistribution dist = super.getDistribution(d);
		if (dist == null && d != null) {
			FunctionDistributionMetadata metadata = d.getMetadata();
			List<FunctionParameterMetadata<?>> parameters = new ArrayList<FunctionParameterMetadata<?>>(Arrays.asList(metadata.getParameterMetadata()));
			parameters.add(AbstractDistribution.TR_MIN_METADATA);
			parameters.add(AbstractDistribution.TR_MAX_METADATA);
			List<DatabaseDistributionArgument> args = new ArrayList<DatabaseDistributionArgument>();
			for (FunctionParameterMetadata<?> parameter : parameters) {
				DatabaseValueType type = getValueType(parameter.getName());
				// An existing value type of that name is reused only when it is already an
				// argument; otherwise a new argument type is created and added.
				if (!(type instanceof DatabaseDistributionArgument)) {
					// double[] parameters become collections, Integer stays Integer, and anything
					// else is stored as Double.
					Class<?> c = parameter.getParameterType() == double[].class ? DatabaseCollection.class
							: parameter.getParameterType() == Integer.class ? Integer.class : Double.class;
					type = addValueType(new DatabaseDistributionArgument(generateId(), parameter.getName(), parameter.getKey(), c, parameter.getDescription()));
				}
				args.add((DatabaseDistributionArgument) type);
			}
			// The group becomes the full name and the key the parser symbol, while the version
			// comes from DistributionParser.
			dist = addDistribution(new DatabaseDistribution(generateId(), metadata.getGroup(), metadata.getKey(),
					DistributionParser.getInstance().getVersion(metadata), args));
		}
		return dist;
	}

	@Override
	public DatabaseReference createReference(String name, String description) {
		DatabaseReference reference = new DatabaseReference(generateId(), currentProject, name, description);
		addReference(reference);
		return reference;
	}

	@Override
	public void deleteReference(DatabaseReference reference) {
		// Objects keep the ids they hold; getReferences then skips ids with no reference.
		removeReference(reference);
	}

	@Override
	public List<DatabaseReference> getReferences(List<Integer> ids) {
		// Results follow the model's reference order, not the order of ids; null ids give an empty
		// list.
		List<DatabaseReference> result = new ArrayList<DatabaseReference>();
		if (ids != null) {
			for (DatabaseReference reference : references) {
				if (ids.contains(reference.getId()))
					result.add(reference);
			}
		}
		return result;
	}

	@Override
	public void setReferences(AbstractDatabaseObject object, List<DatabaseReference> references) {
		List<Integer> ids = new ArrayList<Integer>();
		for (DatabaseReference reference : references)
			ids.add(reference.getId());
		// Only the ids are stored on the object, not the reference objects.
		object.setReferenceIds(ids);
	}

	@Override
	public DatabaseComment addComment(AbstractDatabaseObject object, String message) {
		// The comment gets the current user and time; the id list is copied and replaced rather
		// than changed in place.
		DatabaseComment comment = new DatabaseComment(generateId(), currentProject, message, currentUser, new java.util.Date());
		comments.put(comment.getId(), comment);
		List<Integer> ids = object.getCommentIds() != null ? new ArrayList<Integer>(object.getCommentIds()) : new ArrayList<Integer>();
		ids.add(comment.getId());
		object.setCommentIds(ids);
		return comment;
	}

	@Override
	public void updateComment(DatabaseComment comment, String message) {
		comment.setComment(message);
	}

	@Override
	public void removeComment(AbstractDatabaseObject object, DatabaseComment comment) {
		comments.remove(comment.getId());
		if (object.getCommentIds() != null) {
			List<Integer> ids = new ArrayList<Integer>(object.getCommentIds());
			// Integer.valueOf makes this remove(Object), removing the id itself rather than the
			// element at that position.
			ids.remove(Integer.valueOf(comment.getId()));
			object.setCommentIds(ids);
		}
	}

	@Override
	public List<DatabaseComment> getComments(List<Integer> ids) {
		List<DatabaseComment> result = new ArrayList<DatabaseComment>();
		if (ids != null) {
			// Results follow the order of ids; ids with no stored comment are skipped.
			for (Integer id : ids) {
				DatabaseComment comment = comments.get(id);
				if (comment != null)
					result.add(comment);
			}
		}
		return result;
	}

	@Override
	public DatabasePropertyValue createPropertyValue(DatabasePropertyType propertyType, Object value) {
		// The value is built with a counter id but not stored; setPropertyValues attaches it to an
		// object.
		return new DatabasePropertyValue(generateId(), propertyType, value);
	}

	@Override
	public void setPropertyValues(AbstractDatabaseObject object, Collection<DatabasePropertyValue> values) {
		Map<String, DatabasePropertyValue> map = new HashMap<String, DatabasePropertyValue>();
		// Keyed by property type name, so of two values of the same type the later one wins.
		for (DatabasePropertyValue value : values)
			map.put(value.getType().getName(), value);
		object.setPropertyValues(map);
	}

	@Override
	public List<DatabaseAttachment> getAttachments(List<Integer> ids) {
		List<DatabaseAttachment> result = new ArrayList<DatabaseAttachment>();
		if (ids != null) {
			// As with comments, the order of ids is kept and unknown ids are skipped.
			for (Integer id : ids) {
				DatabaseAttachment attachment = attachments.get(id);
				if (attachment != null)
					result.add(attachment);
			}
		}
		return result;
	}

	/**
	 * A closable iterator over a copy of the given elements.
	 */
	protected static <T> ClosableIterator<T> iterator(Collection<T> elements) {
		// Iterates a copy, so changes to the source after this call do not disturb iteration;
		// remove is unsupported and close does nothing.
		final Iterator<T> i = new ArrayList<T>(elements).iterator();
		return new ClosableIterator<T>() {
			@Override
			public boolean hasNext() {
				return i.hasNext();
			}

			@Override
			public T next() {
				return i.next();
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}

			@Override
			public void close() {
			}
		};
	}
}
