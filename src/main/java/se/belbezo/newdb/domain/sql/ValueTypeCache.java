package se.belbezo.newdb.domain.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import se.belbezo.newdb.domain.DatabaseDistributionArgument;
import se.belbezo.newdb.domain.DatabaseValueType;

/**
 * Value types, including distribution arguments (value types with a symbol).
 */
@SuppressWarnings("serial")
public class ValueTypeCache extends AbstractDatabaseCache<DatabaseValueType> {

	@Override
	protected DatabaseValueType read(int id) throws SQLException {
		return queryRow(new RowReader<DatabaseValueType>() {
			@Override
			public DatabaseValueType read(ResultSet rs) throws SQLException {
				String symbol = rs.getString("symbol");
				Class<?> type = classForName(rs.getString("className"));
				if (symbol != null)
					return new DatabaseDistributionArgument(rs.getInt("id"), rs.getString("name"), symbol, type, rs.getString("description"));
				return new DatabaseValueType(rs.getInt("id"), rs.getString("name"), type, rs.getString("description"));
			}
		}, "SELECT id, name, symbol, className, description FROM tblValueTypes WHERE id = ?", id);
	}

	/**
	 * Stores a new value type; without a class its values are taken as any object. A stored type of
	 * that name is returned as it is.
	 */
	public DatabaseValueType add(String name, Class<?> clazz, String description) throws SQLException {
		// A distribution argument is stored under the same name; it is not read into the model.
		DatabaseValueType stored = getByName(name);
		if (stored != null)
			return stored;
		if (clazz == null)
			clazz = Object.class;
		DatabaseValueType type = new DatabaseValueType(newId(), name, clazz, description);
		update("INSERT INTO tblValueTypes (id, name, className, description) VALUES (?, ?, ?, ?)", type.getId(), name, clazz.getName(), orNull(description));
		put(type);
		return type;
	}

	public DatabaseValueType getByName(String name) throws SQLException {
		List<DatabaseValueType> types = query("SELECT id FROM tblValueTypes WHERE name = ?", name);
		return types.isEmpty() ? null : types.get(0);
	}

	/**
	 * The stored type of the same name as the given one, which may come from another model; it is
	 * added when the database does not have it yet.
	 */
	public DatabaseValueType resolve(DatabaseValueType type) throws SQLException {
		DatabaseValueType stored = getByName(type.getName());
		return stored != null ? stored : add(type.getName(), type.getType(), type.getDescription());
	}

	public int getCount() throws SQLException {
		return queryInt("SELECT COUNT(*) FROM tblValueTypes WHERE symbol IS NULL");
	}

	/**
	 * The value types that are not distribution arguments.
	 */
	public AbstractDatabaseIterator<DatabaseValueType> iterate() throws SQLException {
		return iterate("SELECT id FROM tblValueTypes WHERE symbol IS NULL ORDER BY name");
	}
}
