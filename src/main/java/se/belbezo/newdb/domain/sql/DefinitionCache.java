/*
 * Caches definitions, keeping each one's columns in tblDefinitions, its ordered index lists in
 * tblDefinitionIndexLists and its other properties in tblDefinitionProperties. read assembles a
 * definition from all three tables and resolves unit, category, project and index lists through
 * their own caches. write replaces the list and property rows by deleting and then re-inserting
 * them. add, update and delete each record an event in the history cache once their SQL has run.
 * Symbol values pass through toStored and fromStored, so they are stored as maps of texts.
 */
package se.belbezo.newdb.domain.sql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.belbezo.facilialib.domain.common.DefaultSymbol;
import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.newdb.domain.DatabaseCategory;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseProject;
import se.belbezo.newdb.domain.DatabaseUnit;
import se.belbezo.newdb.domain.DatabaseUser;

/**
 * Definitions. The category is stored by id; every other property is stored serialized under
 * its key.
 */
@SuppressWarnings("serial")
public class DefinitionCache extends AbstractDatabaseCache<DatabaseDefinition> {

	@Override
	protected DatabaseDefinition read(int id) throws SQLException {
		DatabaseDefinition definition = queryRow(new RowReader<DatabaseDefinition>() {
			@Override
			public DatabaseDefinition read(ResultSet rs) throws SQLException {
				int id = rs.getInt("id");
				int unitId = rs.getInt("unitId");
				// wasNull after each getInt tells a NULL column from id 0, so unit and category
				// may each be null.
				DatabaseUnit unit = rs.wasNull() ? null : database.getUnitCache().getById(unitId);
				int categoryId = rs.getInt("categoryId");
				DatabaseCategory category = rs.wasNull() ? null : database.getCategoryCache().getById(categoryId);
				// The property rows never hold the category, so it is put back from the categoryId
				// column to give the object the full map.
				Map<String, Object> properties = readProperties(id);
				if (category != null)
					properties.put(DatabaseDefinition.CATEGORY.getKey(), category);
				// The index lists are resolved in stored position order, which matches the order
				// write gave them.
				List<DatabaseIndexList> lists = database.getIndexListCache().getByIds(
						queryIds("SELECT indexListId FROM tblDefinitionIndexLists WHERE definitionId = ? ORDER BY position", id));
				return new DatabaseDefinition(id, database.getProjectCache().getById(rs.getInt("projectId")), rs.getString("name"), unit, lists, properties);
			}
		}, "SELECT id, projectId, name, unitId, categoryId FROM tblDefinitions WHERE id = ?", id);
		return definition;
	}

	private Map<String, Object> readProperties(int id) throws SQLException {
		Map<String, Object> properties = new HashMap<String, Object>();
		PreparedStatement stmt = prepare("SELECT name, value FROM tblDefinitionProperties WHERE definitionId = ?", id);
		try {
			ResultSet rs = stmt.executeQuery();
			// Each blob is deserialized and then passed through fromStored, so a stored EnumMap
			// turns back into a symbol.
			while (rs.next())
				properties.put(rs.getString(1), fromStored(deserialize(rs.getBytes(2))));
		} finally {
			stmt.close();
		}
		return properties;
	}

	/**
	 * Symbols are stored as their texts by location, since symbol classes need not be
	 * serializable.
	 */
	private static Object toStored(Object value) {
		if (value instanceof ISymbol) {
			// Only locations with non-null text are kept; for example, a symbol with text at two
			// locations becomes a two-entry map.
			EnumMap<ISymbol.ELocation, String> texts = new EnumMap<ISymbol.ELocation, String>(ISymbol.ELocation.class);
			for (ISymbol.ELocation location : ISymbol.ELocation.values()) {
				if (((ISymbol) value).get(location) != null)
					texts.put(location, ((ISymbol) value).get(location));
			}
			return texts;
		}
		return value;
	}

	private static Object fromStored(Object value) {
		// Any EnumMap read back is treated as symbol texts; the casts below take its keys as
		// locations and its values as strings.
		if (value instanceof EnumMap) {
			DefaultSymbol symbol = new DefaultSymbol();
			for (Map.Entry<?, ?> e : ((EnumMap<?, ?>) value).entrySet())
				symbol.set((ISymbol.ELocation) e.getKey(), (String) e.getValue());
			return symbol;
		}
		return value;
	}

	private void write(int id, List<DatabaseIndexList> lists, Map<String, Object> properties) throws SQLException {
		// Deleting first makes write a full replace for new and existing definitions alike;
		// positions are the list indexes, counted from 0.
		update("DELETE FROM tblDefinitionIndexLists WHERE definitionId = ?", id);
		if (lists != null) {
			for (int i = 0; i < lists.size(); i++)
				update("INSERT INTO tblDefinitionIndexLists (definitionId, indexListId, position) VALUES (?, ?, ?)", id, lists.get(i).getId(), i);
		}
		update("DELETE FROM tblDefinitionProperties WHERE definitionId = ?", id);
		if (properties != null) {
			for (Map.Entry<String, Object> e : properties.entrySet()) {
				// Null values are skipped, and so is the category entry, since it is stored as
				// categoryId in tblDefinitions instead.
				if (e.getValue() != null && !DatabaseDefinition.CATEGORY.getKey().equals(e.getKey()))
					update("INSERT INTO tblDefinitionProperties (definitionId, name, value) VALUES (?, ?, ?)", id, e.getKey(), blob(toStored(e.getValue())));
			}
		}
	}

	private static Object category(Map<String, Object> properties) {
		Object category = properties != null ? properties.get(DatabaseDefinition.CATEGORY.getKey()) : null;
		// A missing map, a missing key or any value that is not a DatabaseCategory all bind a NULL
		// categoryId.
		return category instanceof DatabaseCategory ? (Object) ((DatabaseCategory) category).getId() : NULL_INT;
	}

	public DatabaseDefinition add(DatabaseUser user, DatabaseProject project, String name, DatabaseUnit unit, List<DatabaseIndexList> dependencies,
			Map<String, Object> properties) throws SQLException {
		// The dependencies are copied, with null becoming an empty list, so later changes to the
		// caller's list do not reach the definition.
		List<DatabaseIndexList> lists = dependencies != null ? new ArrayList<DatabaseIndexList>(dependencies) : new ArrayList<DatabaseIndexList>();
		DatabaseDefinition definition = new DatabaseDefinition(newId(), project, name, unit, lists, properties);
		update("INSERT INTO tblDefinitions (id, projectId, name, unitId, categoryId) VALUES (?, ?, ?, ?, ?)", definition.getId(), project.getId(), name,
				intOrNull(unit), category(properties));
		write(definition.getId(), lists, properties);
		put(definition);
		// History is added only after the rows are written and the object is cached; a failure
		// before this point records nothing.
		database.getHistoryCache().add(project, EventTypeCache.CREATED, "Definition " + name, user);
		return definition;
	}

	public void update(DatabaseDefinition definition, DatabaseUser user, String name, DatabaseUnit unit, List<DatabaseIndexList> dependencies,
			Map<String, Object> properties) throws SQLException {
		// The rows are updated before the cached object, so an SQL failure leaves the object as it
		// was.
		update("UPDATE tblDefinitions SET name = ?, unitId = ?, categoryId = ? WHERE id = ?", name, intOrNull(unit), category(properties),
				definition.getId());
		write(definition.getId(), dependencies, properties);
		definition.setName(name);
		definition.setUnit(unit);
		definition.setIndexLists(dependencies != null ? new ArrayList<DatabaseIndexList>(dependencies) : new ArrayList<DatabaseIndexList>());
		// The object's properties are cleared and every entry of the given map is set again,
		// including the category, which write leaves out of the property table.
		definition.getProperties().clear();
		if (properties != null) {
			for (Map.Entry<String, Object> e : properties.entrySet())
				definition.setProperty(e.getKey(), e.getValue());
		}
		database.getHistoryCache().add(definition.getProject(), EventTypeCache.UPDATED, "Definition " + name, user);
	}

	/**
	 * Deletes the definition with all its instances.
	 */
	public void delete(DatabaseUser user, DatabaseDefinition definition) throws SQLException {
		// The instances are deleted first through the instance cache, then the link and property
		// rows, and the tblDefinitions row last.
		for (DatabaseInstance instance : database.getInstanceCache().getByDefinition(definition))
			database.getInstanceCache().delete(user, instance);
		update("DELETE FROM tblDefinitionIndexLists WHERE definitionId = ?", definition.getId());
		update("DELETE FROM tblDefinitionProperties WHERE definitionId = ?", definition.getId());
		update("DELETE FROM tblDefinitions WHERE id = ?", definition.getId());
		evict(definition.getId());
		database.getHistoryCache().add(definition.getProject(), EventTypeCache.DELETED, "Definition " + definition.getName(), user);
	}

	public int readCount(int projectId) throws SQLException {
		return queryInt("SELECT COUNT(*) FROM tblDefinitions WHERE projectId = ?", projectId);
	}

	public List<DatabaseDefinition> getByProject(int projectId) throws SQLException {
		return query("SELECT id FROM tblDefinitions WHERE projectId = ? ORDER BY name", projectId);
	}

	/**
	 * Unlike getByProject, this resolves each definition as its row is read and holds an open
	 * statement until it is exhausted or closed.
	 */
	public AbstractDatabaseIterator<DatabaseDefinition> iterateByProject(int projectId) throws SQLException {
		return iterate("SELECT id FROM tblDefinitions WHERE projectId = ? ORDER BY name", projectId);
	}
}
