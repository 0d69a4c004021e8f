/*
 * Reads event types by id from tblEventTypes; the constants are the event type ids other caches
 * pass when recording history, such as CREATED when an instance is stored.
 */
package se.belbezo.newdb.domain.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import se.belbezo.newdb.domain.DatabaseEventType;

@SuppressWarnings("serial")
public class EventTypeCache extends AbstractDatabaseCache<DatabaseEventType> {

	public static final int CREATED = 1;

	public static final int UPDATED = 2;

	public static final int DELETED = 3;

	public static final int STATUS_CHANGED = 4;

	@Override
	protected DatabaseEventType read(int id) throws SQLException {
		return queryRow(new RowReader<DatabaseEventType>() {
			@Override
			public DatabaseEventType read(ResultSet rs) throws SQLException {
				return new DatabaseEventType(rs.getInt("id"), rs.getString("name"));
			}
		}, "SELECT id, name FROM tblEventTypes WHERE id = ?", id);
	}
}
