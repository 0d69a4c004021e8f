/*
 * Stores property values as serialized bytes with their type and links them to database objects
 * through tblObjectPropertyValues. add serializes the value with blob, and read turns the bytes
 * back with deserialize. The object methods read an object's linked values into a name-keyed map
 * and set it on the object. setPropertiesForObject replaces the links first and then reloads that
 * map.
 */
package se.belbezo.newdb.domain.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.belbezo.newdb.domain.AbstractDatabaseObject;
import se.belbezo.newdb.domain.DatabasePropertyType;
import se.belbezo.newdb.domain.DatabasePropertyValue;
import se.belbezo.newdb.domain.DatabaseUser;

@SuppressWarnings("serial")
public class PropertyValueCache extends AbstractDatabaseCache<DatabasePropertyValue> {

	@Override
	protected DatabasePropertyValue read(int id) throws SQLException {
		return queryRow(new RowReader<DatabasePropertyValue>() {
			@Override
			public DatabasePropertyValue read(ResultSet rs) throws SQLException {
				return new DatabasePropertyValue(rs.getInt("id"), database.getPropertyTypeCache().getById(rs.getInt("propertyTypeId")),
						deserialize(rs.getBytes("value")));
			}
		}, "SELECT id, propertyTypeId, value FROM tblPropertyValues WHERE id = ?", id);
	}

	public DatabasePropertyValue add(DatabasePropertyType type, Object value) throws SQLException {
		DatabasePropertyValue propertyValue = new DatabasePropertyValue(newId(), type, value);
		update("INSERT INTO tblPropertyValues (id, propertyTypeId, value) VALUES (?, ?, ?)", propertyValue.getId(), type.getId(), blob(value));
		put(propertyValue);
		return propertyValue;
	}

	public List<DatabasePropertyValue> getPropertyValues(List<Integer> ids) throws SQLException {
		return getByIds(ids);
	}

	/**
	 * The property values of the object by property name; null when it has none.
	 */
	public Map<String, DatabasePropertyValue> getPropertyValuesForObject(AbstractDatabaseObject object) throws SQLException {
		// An object with no links gives an empty list and so a null map, not an empty one.
		List<DatabasePropertyValue> values = getByIds(getLinkedIds("tblObjectPropertyValues", "propertyValueId", object));
		if (values.isEmpty())
			return null;
		Map<String, DatabasePropertyValue> map = new HashMap<String, DatabasePropertyValue>();
		for (DatabasePropertyValue value : values)
			map.put(value.getType().getName(), value);
		return map;
	}

	public void readPropertyValuesForObjects(List<? extends AbstractDatabaseObject> objects) throws SQLException {
		for (AbstractDatabaseObject object : objects)
			object.setPropertyValues(getPropertyValuesForObject(object));
	}

	public void setPropertiesForObject(AbstractDatabaseObject object, Collection<DatabasePropertyValue> values, DatabaseUser user) throws SQLException {
		setLinks("tblObjectPropertyValues", "propertyValueId", object, values);
		// The map is read back from the links just written, so the object shows what is stored
		// rather than the collection passed in.
		object.setPropertyValues(getPropertyValuesForObject(object));
	}
}
