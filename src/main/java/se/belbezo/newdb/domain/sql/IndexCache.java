/*
 * Reads indices from tblIndices with their project taken from the project cache, and add stores a
 * new index under a project.
 */
package se.belbezo.newdb.domain.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import se.belbezo.newdb.domain.DatabaseIndex;
import se.belbezo.newdb.domain.DatabaseProject;

@SuppressWarnings("serial")
public class IndexCache extends AbstractDatabaseCache<DatabaseIndex> {

	@Override
	protected DatabaseIndex read(int id) throws SQLException {
		return queryRow(new RowReader<DatabaseIndex>() {
			@Override
			public DatabaseIndex read(ResultSet rs) throws SQLException {
				return new DatabaseIndex(rs.getInt("id"), rs.getString("name"), database.getProjectCache().getById(rs.getInt("projectId")),
						rs.getString("description"));
			}
		}, "SELECT id, projectId, name, description FROM tblIndices WHERE id = ?", id);
	}

	public DatabaseIndex add(DatabaseProject project, String name) throws SQLException {
		// A new index has no description, and the insert leaves that column unset.
		DatabaseIndex index = new DatabaseIndex(newId(), name, project, null);
		update("INSERT INTO tblIndices (id, projectId, name) VALUES (?, ?, ?)", index.getId(), project.getId(), name);
		put(index);
		return index;
	}
}
