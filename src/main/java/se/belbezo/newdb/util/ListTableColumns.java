/*
 * Connects to a SQL Server database through the shared BelbezoDatabase object and runs a select
 * over tblReviews. It then prints the label of each column from the result set metadata, followed
 * by a blank line.
 */
package se.belbezo.newdb.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import se.belbezo.newdb.domain.sql.BelbezoDatabase;

/**
 * Prints the column labels of the reviews table.
 */
public class ListTableColumns {

	public static void main(String[] args) throws SQLException {
		BelbezoDatabase database = BelbezoDatabase.getDatabase();
		database.connect(
				"jdbc:sqlserver://db.example:1457;databasename=predoTest",
				"user", "PASSWORD");
		Connection con = database.getConnection();
		
		con.createStatement().close();
		Statement stmt = con.createStatement();
		ResultSet rs = stmt.executeQuery("SELECT * from tblReviews");
		rs.next();

		int n = rs.getMetaData().getColumnCount();
		
		
		// JDBC numbers columns from 1, so the loop runs from 1 through n inclusive.
		for (int i = 1; i<=n; i++) {
			System.out.println(rs.getMetaData().getColumnLabel(i));
		}
		
		System.out.println();
		
		rs.close();
		stmt.close();
		con.close();
		
		
	}

}
