/*
 * Builds, on first call, a list of distinct distribution full names in full-name order and keeps
 * it. Nothing in this class clears the list, and read defers to the distribution cache.
 */
package se.belbezo.newdb.domain.sql;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import se.belbezo.newdb.domain.DatabaseDistribution;

/**
 * The names of the distributions in the database, read once.
 */
@SuppressWarnings("serial")
public class DistributionNameCache extends AbstractDatabaseCache<DatabaseDistribution> {

	private List<String> names;

	@Override
	protected DatabaseDistribution read(int id) throws SQLException {
		return database.getDistributionCache().getById(id);
	}

	public synchronized List<String> getNames() throws SQLException {
		if (names == null) {
			names = new ArrayList<String>();
			for (DatabaseDistribution dist : query("SELECT id FROM tblDistributions ORDER BY fullName")) {
				// Several rows can share a full name; the contains check keeps only the first, at
				// the cost of a linear scan per row.
				if (!names.contains(dist.getFullName()))
					names.add(dist.getFullName());
			}
		}
		return names;
	}
}
