/*
 * Stores the values of entries in tblValues, each with its type, a GUID and the value object as
 * bytes written by blob and read back by deserialize.
 */
package se.belbezo.newdb.domain.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.newdb.domain.DatabaseEntry;
import se.belbezo.newdb.domain.DatabaseValue;
import se.belbezo.newdb.domain.DatabaseValueType;

/**
 * Values of entries. The value object itself is stored serialized.
 */
@SuppressWarnings("serial")
public class ValueCache extends AbstractDatabaseCache<DatabaseValue> {

	@Override
	protected DatabaseValue read(int id) throws SQLException {
		return queryRow(new RowReader<DatabaseValue>() {
			@Override
			public DatabaseValue read(ResultSet rs) throws SQLException {
				String guid = rs.getString("guid");
				// A NULL guid column gives a value without a GUID.
				return new DatabaseValue(rs.getInt("id"), database.getValueTypeCache().getById(rs.getInt("valueTypeId")), deserialize(rs.getBytes("value")),
						guid != null ? GUID.create(guid) : null);
			}
		}, "SELECT id, valueTypeId, guid, value FROM tblValues WHERE id = ?", id);
	}

	public List<DatabaseValue> getByEntry(int entryId) throws SQLException {
		return query("SELECT id FROM tblValues WHERE entryId = ? ORDER BY id", entryId);
	}

	/**
	 * Stores a new value of the entry and puts it among the entry's values.
	 */
	public DatabaseValue add(DatabaseEntry entry, DatabaseValueType type, Object value) throws SQLException {
		// The given type is swapped for the stored one of the same name, added if missing, so
		// valueTypeId always names a tblValueTypes row.
		DatabaseValueType stored = database.getValueTypeCache().resolve(type);
		DatabaseValue dbValue = new DatabaseValue(newId(), stored, value, GUID.create());
		update("INSERT INTO tblValues (id, entryId, valueTypeId, guid, value) VALUES (?, ?, ?, ?, ?)", dbValue.getId(), entry.getId(), stored.getId(),
				dbValue.getGuid().toString(), blob(value));
		put(dbValue);
		// The entry's values are keyed by the stored type, not by the one passed in.
		entry.getValues().put(stored, dbValue);
		return dbValue;
	}

	public void update(DatabaseValue value) throws SQLException {
		// Only the value bytes are rewritten; type and GUID stay as stored.
		update("UPDATE tblValues SET value = ? WHERE id = ?", blob(value.getValue()), value.getId());
	}

	public void delete(DatabaseValue value) throws SQLException {
		update("DELETE FROM tblValues WHERE id = ?", value.getId());
		// The entry's own values are not changed here.
		evict(value.getId());
	}
}
