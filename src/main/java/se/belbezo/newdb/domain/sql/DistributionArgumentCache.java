package se.belbezo.newdb.domain.sql;

import java.sql.SQLException;
import java.util.List;

import se.belbezo.newdb.domain.DatabaseDistributionArgument;

/**
 * Distribution arguments; they are stored among the value types, and the objects are shared with
 * the value type cache.
 */
@SuppressWarnings("serial")
public class DistributionArgumentCache extends AbstractDatabaseCache<DatabaseDistributionArgument> {

	@Override
	protected DatabaseDistributionArgument read(int id) throws SQLException {
		return (DatabaseDistributionArgument) database.getValueTypeCache().getById(id);
	}

	public DatabaseDistributionArgument getByName(String name) throws SQLException {
		List<DatabaseDistributionArgument> args = query("SELECT id FROM tblValueTypes WHERE name = ? AND symbol IS NOT NULL", name);
		return args.isEmpty() ? null : args.get(0);
	}

	/**
	 * The stored argument of this name, added when missing.
	 */
	public DatabaseDistributionArgument add(String name, String symbol, Class<?> type, String description) throws SQLException {
		DatabaseDistributionArgument arg = getByName(name);
		if (arg == null) {
			int id = newId();
			update("INSERT INTO tblValueTypes (id, name, symbol, className, description) VALUES (?, ?, ?, ?, ?)", id, name, symbol, type.getName(),
					orNull(description));
			arg = getById(id);
		}
		return arg;
	}
}
