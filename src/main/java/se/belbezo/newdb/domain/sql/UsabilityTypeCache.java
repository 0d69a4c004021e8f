/*
 * Reads usability types from tblUsabilityTypes, with a count and an iterator in id order; no
 * method adds or changes a row.
 */
package se.belbezo.newdb.domain.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import se.belbezo.newdb.domain.DatabaseUsabilityType;

@SuppressWarnings("serial")
public class UsabilityTypeCache extends AbstractDatabaseCache<DatabaseUsabilityType> {

	@Override
	protected DatabaseUsabilityType read(int id) throws SQLException {
		return queryRow(new RowReader<DatabaseUsabilityType>() {
			@Override
			public DatabaseUsabilityType read(ResultSet rs) throws SQLException {
				return new DatabaseUsabilityType(rs.getInt("id"), rs.getString("name"));
			}
		}, "SELECT id, name FROM tblUsabilityTypes WHERE id = ?", id);
	}

	public int getCount() throws SQLException {
		return queryInt("SELECT COUNT(*) FROM tblUsabilityTypes");
	}

	public AbstractDatabaseIterator<DatabaseUsabilityType> iterate() throws SQLException {
		// Selects ids only; the base iterate maps each to its type, in id order rather than by
		// name.
		return iterate("SELECT id FROM tblUsabilityTypes ORDER BY id");
	}
}
