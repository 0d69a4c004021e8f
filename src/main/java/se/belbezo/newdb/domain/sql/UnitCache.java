/*
 * Stores units per project in tblUnits: read by id, add, count per project and list per project
 * sorted by name.
 */
package se.belbezo.newdb.domain.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import se.belbezo.newdb.domain.DatabaseProject;
import se.belbezo.newdb.domain.DatabaseUnit;

@SuppressWarnings("serial")
public class UnitCache extends AbstractDatabaseCache<DatabaseUnit> {

	@Override
	protected DatabaseUnit read(int id) throws SQLException {
		return queryRow(new RowReader<DatabaseUnit>() {
			@Override
			public DatabaseUnit read(ResultSet rs) throws SQLException {
				// Only projectId is stored in the row; the project object comes from the project
				// cache.
				return new DatabaseUnit(rs.getInt("id"), database.getProjectCache().getById(rs.getInt("projectId")), rs.getString("name"));
			}
		}, "SELECT id, projectId, name FROM tblUnits WHERE id = ?", id);
	}

	public DatabaseUnit add(DatabaseProject project, String name) throws SQLException {
		DatabaseUnit unit = new DatabaseUnit(newId(), project, name);
		// The row is inserted before put, so a failed insert leaves nothing in the cache.
		update("INSERT INTO tblUnits (id, projectId, name) VALUES (?, ?, ?)", unit.getId(), project.getId(), name);
		put(unit);
		return unit;
	}

	public int readCount(int projectId) throws SQLException {
		return queryInt("SELECT COUNT(*) FROM tblUnits WHERE projectId = ?", projectId);
	}

	public List<DatabaseUnit> getByProject(int projectId) throws SQLException {
		return query("SELECT id FROM tblUnits WHERE projectId = ? ORDER BY name", projectId);
	}
}
