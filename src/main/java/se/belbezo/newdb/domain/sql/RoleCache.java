/*
 * Reads the role rows of tblRoles, each an id and a name; it has no method to add or change roles.
 */
package se.belbezo.newdb.domain.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import se.belbezo.newdb.domain.DatabaseRole;

@SuppressWarnings("serial")
public class RoleCache extends AbstractDatabaseCache<DatabaseRole> {

	@Override
	protected DatabaseRole read(int id) throws SQLException {
		return queryRow(new RowReader<DatabaseRole>() {
			@Override
			public DatabaseRole read(ResultSet rs) throws SQLException {
				return new DatabaseRole(rs.getInt("id"), rs.getString("name"));
			}
		}, "SELECT id, name FROM tblRoles WHERE id = ?", id);
	}

	/**
	 * All roles in id order, so a role's position is its id.
	 */
	public List<DatabaseRole> getValues() throws SQLException {
		// No filter is applied, so every row of tblRoles is listed, sorted by id.
		return query("SELECT id FROM tblRoles ORDER BY id");
	}
}
