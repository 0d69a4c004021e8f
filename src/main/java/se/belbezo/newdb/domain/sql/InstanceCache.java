/*
 * Manages instances of definitions, each with a GUID, an optional owner, a usability type and tags
 * kept in tblInstanceTags. Reads combine the row with the definition, user, usability type and tag
 * caches. add, delete and setUsabilityStatus write rows and then record a history event for the
 * definition's project; update only rewrites tags. The query methods build SQL from fixed
 * fragments with ? placeholders, so each caller-supplied value goes in as a bound argument.
 */
package se.belbezo.newdb.domain.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseProject;
import se.belbezo.newdb.domain.DatabaseTag;
import se.belbezo.newdb.domain.DatabaseUsabilityType;
import se.belbezo.newdb.domain.DatabaseUser;
import se.belbezo.newdb.domain.DatabaseValueType;
import se.belbezo.newdb.domain.InstanceSearchCriteria;

@SuppressWarnings("serial")
public class InstanceCache extends AbstractDatabaseCache<DatabaseInstance> {

	/** New instances start as drafts. */
	static final int DRAFT = 1;

	@Override
	protected DatabaseInstance read(int id) throws SQLException {
		DatabaseInstance instance = queryRow(new RowReader<DatabaseInstance>() {
			@Override
			public DatabaseInstance read(ResultSet rs) throws SQLException {
				int id = rs.getInt("id");
				int ownerId = rs.getInt("ownerId");
				// wasNull must follow getInt on ownerId; a NULL owner reads as 0 and becomes no
				// owner instead of a lookup.
				DatabaseUser owner = rs.wasNull() ? null : database.getUserCache().getById(ownerId);
				return new DatabaseInstance(id, database.getDefinitionCache().getById(rs.getInt("definitionId")), readTags(id),
						GUID.create(rs.getString("guid")), owner, database.getUsabilityTypeCache().getById(rs.getInt("usabilityTypeId")));
			}
		}, "SELECT id, definitionId, guid, ownerId, usabilityTypeId FROM tblInstances WHERE id = ?", id);
		if (instance != null)
			database.readInformation(instance);
		return instance;
	}

	private List<DatabaseTag> readTags(int id) throws SQLException {
		// Tags come back in name order, whatever order they were written in.
		return database.getTagCache().query(
				"SELECT t.id FROM tblTags t JOIN tblInstanceTags i ON i.tagId = t.id WHERE i.instanceId = ? ORDER BY t.name", id);
	}

	private void writeTags(int id, List<DatabaseTag> tags) throws SQLException {
		// The tag set is replaced wholesale: all old links go before the new ones are inserted.
		update("DELETE FROM tblInstanceTags WHERE instanceId = ?", id);
		for (DatabaseTag tag : tags)
			update("INSERT INTO tblInstanceTags (instanceId, tagId) VALUES (?, ?)", id, tag.getId());
	}

	/**
	 * Stores a new draft instance; one without a GUID gets a new one.
	 */
	public DatabaseInstance add(DatabaseDefinition definition, GUID guid, List<DatabaseTag> tags, DatabaseUser user) throws SQLException {
		if (guid == null)
			guid = GUID.create();
		DatabaseUsabilityType draft = database.getUsabilityTypeCache().getById(DRAFT);
		// The instance keeps its own copy of the tag list, and the history text below uses that
		// list's toString.
		DatabaseInstance instance = new DatabaseInstance(newId(), definition, new ArrayList<DatabaseTag>(tags), guid, user, draft);
		update("INSERT INTO tblInstances (id, definitionId, guid, ownerId, usabilityTypeId) VALUES (?, ?, ?, ?, ?)", instance.getId(),
				definition.getId(), guid.toString(), intOrNull(user), DRAFT);
		writeTags(instance.getId(), tags);
		put(instance);
		// The event is recorded after the rows are written and the instance is put in the cache.
		database.getHistoryCache().add(definition.getProject(), EventTypeCache.CREATED, "Instance of " + definition.getName() + " " + tags, user);
		return instance;
	}

	public void update(DatabaseInstance instance, List<DatabaseTag> tags) throws SQLException {
		writeTags(instance.getId(), tags);
		instance.setTags(new ArrayList<DatabaseTag>(tags));
	}

	/**
	 * Deletes the instance with its entries, values and reviews.
	 */
	public void delete(DatabaseUser user, DatabaseInstance instance) throws SQLException {
		int id = instance.getId();
		// Child rows go first: values and entry indices are found through tblEntries, so they must
		// be deleted while those entries still exist, or their subqueries would match nothing.
		update("DELETE FROM tblValues WHERE entryId IN (SELECT id FROM tblEntries WHERE instanceId = ?)", id);
		update("DELETE FROM tblEntryIndices WHERE entryId IN (SELECT id FROM tblEntries WHERE instanceId = ?)", id);
		update("DELETE FROM tblEntries WHERE instanceId = ?", id);
		update("DELETE FROM tblInstanceTags WHERE instanceId = ?", id);
		update("DELETE FROM tblReviews WHERE instanceId = ?", id);
		update("DELETE FROM tblInstances WHERE id = ?", id);
		// evict drops the instance from this cache only.
		evict(id);
		DatabaseDefinition definition = instance.getDefinition();
		database.getHistoryCache().add(definition.getProject(), EventTypeCache.DELETED,
				"Instance of " + definition.getName() + " " + instance.getTags(), user);
	}

	public void setUsabilityStatus(int status, DatabaseInstance instance, DatabaseUser user) throws SQLException {
		// status is a usability type id such as DRAFT; the row is changed before the in-memory
		// instance.
		update("UPDATE tblInstances SET usabilityTypeId = ? WHERE id = ?", status, instance.getId());
		DatabaseUsabilityType type = database.getUsabilityTypeCache().getById(status);
		instance.setUsabilityType(type);
		DatabaseDefinition definition = instance.getDefinition();
		database.getHistoryCache().add(definition.getProject(), EventTypeCache.STATUS_CHANGED,
				"Instance of " + definition.getName() + " " + instance.getTags() + ": " + type, user);
	}

	public List<DatabaseInstance> getByDefinition(DatabaseDefinition definition) throws SQLException {
		return query("SELECT id FROM tblInstances WHERE definitionId = ? ORDER BY id", definition.getId());
	}

	public DatabaseInstance getByGuid(GUID guid) throws SQLException {
		// No match gives null; if several rows share the GUID, the first returned is used.
		List<DatabaseInstance> list = query("SELECT id FROM tblInstances WHERE guid = ?", guid.toString());
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Instances of the definition carrying tags of all the given names; when strict, carrying no
	 * other tags.
	 */
	public List<DatabaseInstance> getByTags(DatabaseDefinition definition, List<String> tagNames, boolean strict) throws SQLException {
		StringBuilder sql = new StringBuilder("SELECT i.id FROM tblInstances i WHERE i.definitionId = ?");
		List<Object> args = new ArrayList<Object>();
		args.add(definition.getId());
		for (String name : tagNames) {
			// Each name adds one EXISTS, so every name must be present; with strict, the tag count
			// must also equal the number of names, so ["a", "b"] then matches only instances
			// tagged exactly a and b, and an empty list matches only untagged ones.
			sql.append(" AND EXISTS (SELECT 1 FROM tblInstanceTags x JOIN tblTags t ON t.id = x.tagId WHERE x.instanceId = i.id AND t.name = ?)");
			args.add(name);
		}
		if (strict) {
			sql.append(" AND (SELECT COUNT(*) FROM tblInstanceTags x WHERE x.instanceId = i.id) = ?");
			args.add(tagNames.size());
		}
		sql.append(" ORDER BY i.id");
		return query(sql.toString(), args.toArray());
	}

	/**
	 * The value type "Value", which every instance shows, and the value types used by the entries
	 * of the instance, by name.
	 */
	public List<DatabaseValueType> getValueTypes(DatabaseInstance instance) throws SQLException {
		// The name matched first is that of DatabaseValueType.TYPE_VALUE, so that type is listed
		// even before any entry holds a value.
		return database.getValueTypeCache().query("SELECT t.id, t.name FROM tblValueTypes t WHERE t.name = ? OR t.id IN (SELECT v.valueTypeId FROM tblValues v "
				+ "JOIN tblEntries e ON e.id = v.entryId WHERE e.instanceId = ?) ORDER BY t.name", DatabaseValueType.TYPE_VALUE.getName(), instance.getId());
	}

	/**
	 * Instances of the project's definitions matching the criteria: definition name containing the
	 * text (ignoring case), all given dependencies and tags (with strict, exactly the tags), any of
	 * the given usability types, owners and open reviewers.
	 */
	public AbstractDatabaseIterator<DatabaseInstance> search(DatabaseProject project, InstanceSearchCriteria criteria) throws SQLException {
		StringBuilder sql = new StringBuilder("SELECT i.id, d.name FROM tblInstances i JOIN tblDefinitions d ON d.id = i.definitionId WHERE d.projectId = ?");
		List<Object> args = new ArrayList<Object>();
		args.add(project.getId());
		// Null or empty text adds no filter.
		if (criteria.getText() != null && criteria.getText().length() > 0) {
			sql.append(" AND LOWER(d.name) LIKE ? ESCAPE '!'");
			// ! is the LIKE escape, so it is doubled first, then % and _ are escaped; text "50%_a"
			// becomes "%50!%!_a%" and is matched literally, ignoring case. Escaping ! last would
			// double the escapes just added.
			args.add("%" + criteria.getText().toLowerCase().replace("!", "!!").replace("%", "!%").replace("_", "!_") + "%");
		}
		// A null list adds no filter; each dependency adds an EXISTS, so all of them must be
		// linked to the definition.
		if (criteria.getDependencies() != null) {
			for (DatabaseIndexList list : criteria.getDependencies()) {
				sql.append(" AND EXISTS (SELECT 1 FROM tblDefinitionIndexLists l WHERE l.definitionId = d.id AND l.indexListId = ?)");
				args.add(list.getId());
			}
		}
		if (criteria.getTags() != null) {
			for (DatabaseTag tag : criteria.getTags()) {
				sql.append(" AND EXISTS (SELECT 1 FROM tblInstanceTags x WHERE x.instanceId = i.id AND x.tagId = ?)");
				args.add(tag.getId());
			}
			// strict only applies when a tag list is given.
			if (criteria.isStrict()) {
				sql.append(" AND (SELECT COUNT(*) FROM tblInstanceTags x WHERE x.instanceId = i.id) = ?");
				args.add(criteria.getTags().size());
			}
		}
		if (criteria.getUsabilityTypes() != null) {
			// A non-null collection restricts the usability type to its ids, one placeholder per
			// id.
			sql.append(" AND i.usabilityTypeId IN (").append(placeholders(criteria.getUsabilityTypes().size())).append(")");
			for (DatabaseUsabilityType type : criteria.getUsabilityTypes())
				args.add(type.getId());
		}
		if (criteria.getUsers() != null) {
			sql.append(" AND i.ownerId IN (").append(placeholders(criteria.getUsers().size())).append(")");
			for (DatabaseUser user : criteria.getUsers())
				args.add(user.getId());
		}
		if (criteria.getReviewers() != null) {
			// Only open reviews (closed = 0) count; one listed reviewer with such a review is
			// enough.
			sql.append(" AND EXISTS (SELECT 1 FROM tblReviews r WHERE r.instanceId = i.id AND r.closed = 0 AND r.reviewerId IN (")
					.append(placeholders(criteria.getReviewers().size())).append("))");
			for (DatabaseUser user : criteria.getReviewers())
				args.add(user.getId());
		}
		sql.append(" ORDER BY d.name, i.id");
		return iterate(sql.toString(), args.toArray());
	}

	/**
	 * Returns n comma-separated markers: 1 gives "?", 3 gives "?, ?, ?", and 0 gives an empty
	 * string.
	 */
	private static String placeholders(int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++)
			s.append(i == 0 ? "?" : ", ?");
		return s.toString();
	}
}
