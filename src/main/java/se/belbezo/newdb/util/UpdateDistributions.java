/*
 * Connects to a test database and looks up two distribution arguments by name in the argument
 * cache. It then walks every distribution from the distribution cache and prints its arguments.
 */
package se.belbezo.newdb.util;

import java.sql.SQLException;

import se.belbezo.newdb.domain.DatabaseDistribution;
import se.belbezo.newdb.domain.sql.AbstractDatabaseIterator;
import se.belbezo.newdb.domain.sql.BelbezoDatabase;

/**
 * Prints the arguments of every distribution in the database.
 */
public class UpdateDistributions {

	public static void main(String[] args) throws SQLException  {
		BelbezoDatabase database = BelbezoDatabase.getDatabase();
		database.connect(
				"jdbc:sqlserver://db.example:1457;databasename=ecolego_testdbv1",
				"user", "PASSWORD");
		database.getConnection();
		
		// Both lookups run before the iteration starts, and their return values are not kept.
		database.getDistributionArgumentCache().getByName("Lower trunc");
		database.getDistributionArgumentCache().getByName("Upper trunc");
			
		
		AbstractDatabaseIterator<DatabaseDistribution> i = database.getDistributionCache().iterate();
		while (i.hasNext()) {
			DatabaseDistribution dist = i.next();
			
			System.out.println(dist.getArguments());
			
		}
		i.close(); // don't forget to close the iterator
		
	}

}
