package se.belbezo.newdb.domain.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stored procedures of the embedded Derby schema (see schema.sql), run inside the database.
 */
public class DerbyProcedures {

	/**
	 * usp_AllocateIds: reserves n ids and returns the first and last of the block.
	 */
	public static void allocateIds(long n, long[] minId, long[] maxId) throws SQLException {
		Connection con = DriverManager.getConnection("jdbc:default:connection");
		PreparedStatement update = con.prepareStatement("UPDATE tblIds SET nextId = nextId + ?");
		update.setLong(1, n);
		update.executeUpdate();
		update.close();
		PreparedStatement select = con.prepareStatement("SELECT nextId FROM tblIds");
		ResultSet rs = select.executeQuery();
		rs.next();
		long next = rs.getLong(1);
		rs.close();
		select.close();
		minId[0] = next - n;
		maxId[0] = next - 1;
	}
}
