package se.belbezo.newdb.domain.sql;

import java.sql.SQLException;

import se.belbezo.newdb.domain.DatabaseValue;

/**
 * Collections (vectors and lookup tables) are stored inside their values, so they are reached
 * through the values that hold them.
 */
@SuppressWarnings("serial")
public class CollectionCache extends AbstractDatabaseCache<DatabaseValue> {

	@Override
	protected DatabaseValue read(int id) throws SQLException {
		return database.getValueCache().getById(id);
	}
}
