/*
 * Reads and creates property types. Each is bound to a project and a Java class, stored by name in
 * className and turned back into a Class by classForName on read. readCount counts a project's
 * types and getByProject lists them in name order.
 */
package se.belbezo.newdb.domain.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import se.belbezo.newdb.domain.DatabaseProject;
import se.belbezo.newdb.domain.DatabasePropertyType;

@SuppressWarnings("serial")
public class PropertyTypeCache extends AbstractDatabaseCache<DatabasePropertyType> {

	@Override
	protected DatabasePropertyType read(int id) throws SQLException {
		return queryRow(new RowReader<DatabasePropertyType>() {
			@Override
			public DatabasePropertyType read(ResultSet rs) throws SQLException {
				return new DatabasePropertyType(rs.getInt("id"), database.getProjectCache().getById(rs.getInt("projectId")), rs.getString("name"),
						classForName(rs.getString("className")), rs.getString("description"));
			}
		}, "SELECT id, projectId, name, className, description FROM tblPropertyTypes WHERE id = ?", id);
	}

	public DatabasePropertyType add(DatabaseProject project, String name, Class<?> clazz, String description) throws SQLException {
		DatabasePropertyType type = new DatabasePropertyType(newId(), project, name, clazz, description);
		// getName gives the binary class name, such as java.lang.Integer or a.B$C for a nested
		// class, the form read back in read.
		update("INSERT INTO tblPropertyTypes (id, projectId, name, className, description) VALUES (?, ?, ?, ?, ?)", type.getId(), project.getId(), name,
				clazz.getName(), orNull(description));
		put(type);
		return type;
	}

	public int readCount(int projectId) throws SQLException {
		return queryInt("SELECT COUNT(*) FROM tblPropertyTypes WHERE projectId = ?", projectId);
	}

	public List<DatabasePropertyType> getByProject(int projectId) throws SQLException {
		return query("SELECT id FROM tblPropertyTypes WHERE projectId = ? ORDER BY name", projectId);
	}
}
