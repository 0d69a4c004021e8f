/*
 * Keeps a project's event log. add writes one row per event stamped with the current time, and
 * iterateByProject walks a project's events newest first. Rows read back carry their event type
 * from the event type cache and, when userId is not NULL, their user.
 */
package se.belbezo.newdb.domain.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import se.belbezo.newdb.domain.DatabaseHistory;
import se.belbezo.newdb.domain.DatabaseProject;
import se.belbezo.newdb.domain.DatabaseUser;

@SuppressWarnings("serial")
public class HistoryCache extends AbstractDatabaseCache<DatabaseHistory> {

	@Override
	protected DatabaseHistory read(int id) throws SQLException {
		return queryRow(new RowReader<DatabaseHistory>() {
			@Override
			public DatabaseHistory read(ResultSet rs) throws SQLException {
				int userId = rs.getInt("userId");
				DatabaseUser user = rs.wasNull() ? null : database.getUserCache().getById(userId);
				return new DatabaseHistory(rs.getInt("id"), database.getEventTypeCache().getById(rs.getInt("eventTypeId")), rs.getString("text"), user,
						rs.getTimestamp("eventDate"));
			}
		}, "SELECT id, eventTypeId, text, userId, eventDate FROM tblHistory WHERE id = ?", id);
	}

	/**
	 * Records an event of the project.
	 */
	public void add(DatabaseProject project, int eventType, String text, DatabaseUser user) throws SQLException {
		// newId supplies the key and the event date is the local clock at the call; the new row is
		// not put into this cache.
		update("INSERT INTO tblHistory (id, projectId, eventTypeId, text, userId, eventDate) VALUES (?, ?, ?, ?, ?, ?)", newId(), project.getId(),
				eventType, orNull(text), intOrNull(user), new Date());
	}

	public AbstractDatabaseIterator<DatabaseHistory> iterateByProject(int projectId) throws SQLException {
		// id DESC orders events that share a timestamp, so the order stays the same from call to
		// call.
		return iterate("SELECT id FROM tblHistory WHERE projectId = ? ORDER BY eventDate DESC, id DESC", projectId);
	}
}
