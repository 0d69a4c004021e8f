/*
 * Stores users in tblUsers and their per-project roles in tblUserRoles. Passwords never reach the
 * user object: add writes a salted PBKDF2 hash into the password column, and getByNameAndPassword
 * reads that column, rehashes the given password with the stored salt and compares the two. A role
 * row links a user, a project and a role id; addRole inserts one, setRole changes existing ones
 * and removeRole deletes them.
 */
package se.belbezo.newdb.domain.sql;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import se.belbezo.newdb.domain.DatabaseProject;
import se.belbezo.newdb.domain.DatabaseRole;
import se.belbezo.newdb.domain.DatabaseUser;

@SuppressWarnings("serial")
public class UserCache extends AbstractDatabaseCache<DatabaseUser> {

	@Override
	protected DatabaseUser read(int id) throws SQLException {
		return queryRow(new RowReader<DatabaseUser>() {
			@Override
			public DatabaseUser read(ResultSet rs) throws SQLException {
				return new DatabaseUser(rs.getInt("id"), rs.getString("login"), rs.getString("name"), rs.getString("organisation"), rs.getString("email"),
						getBoolean(rs, "god"));
			}
		}, "SELECT id, login, name, organisation, email, god FROM tblUsers WHERE id = ?", id);
	}

	public DatabaseUser add(String login, String password, String name, String organisation, String email, boolean god) throws SQLException {
		DatabaseUser user = new DatabaseUser(newId(), login, name, organisation, email, god);
		// A null password stays null in the column; otherwise each user gets a fresh salt, so
		// equal passwords are stored differently.
		update("INSERT INTO tblUsers (id, login, password, name, organisation, email, god) VALUES (?, ?, ?, ?, ?, ?, ?)", user.getId(), login,
				orNull(password != null ? hash(password, salt()) : null), orNull(name), orNull(organisation), orNull(email), god);
		put(user);
		return user;
	}

	/**
	 * The user with this login and password, or null. The password is checked against the salted
	 * hash stored for the login.
	 */
	public DatabaseUser getByNameAndPassword(String login, final String password) throws SQLException {
		Integer id = queryRow(new RowReader<Integer>() {
			@Override
			public Integer read(ResultSet rs) throws SQLException {
				String stored = rs.getString("password");
				// The salt is the Base64 text before the first colon; Base64 has no colon, so the
				// split is exact, and > 0 rejects an empty salt. The full "salt:hash" strings are
				// compared with MessageDigest.isEqual, whose time does not depend on where they
				// first differ. A null password, a null column or a value without a salt part
				// never matches.
				boolean matches = password != null && stored != null && stored.indexOf(':') > 0
						&& MessageDigest.isEqual(stored.getBytes(StandardCharsets.US_ASCII),
								hash(password, Base64.getDecoder().decode(stored.substring(0, stored.indexOf(':')))).getBytes(StandardCharsets.US_ASCII));
				return matches ? rs.getInt("id") : null;
			}
		}, "SELECT id, password FROM tblUsers WHERE login = ?", login);
		// The id becomes a user only on a match, fetched through getById like any other lookup by
		// id.
		return id != null ? getById(id) : null;
	}

	private static byte[] salt() {
		// 16 random bytes give a 24-character Base64 salt.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		return salt;
	}

	/**
	 * The stored form of a password: "salt:hash", both Base64, the hash PBKDF2 with HMAC-SHA256 of
	 * the password and salt.
	 */
	private static String hash(String password, byte[] salt) throws SQLException {
		try {
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
					.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 600000, 256)).getEncoded();
			return Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(hash);
		} catch (GeneralSecurityException e) {
			// Wrapped so callers handle SQLException alone.
			throw new SQLException(e);
		}
	}

	public AbstractDatabaseIterator<DatabaseUser> iterate() throws SQLException {
		return iterate("SELECT id FROM tblUsers ORDER BY name");
	}

	public List<DatabaseUser> getByProject(int projectId) throws SQLException {
		// The join gives one row per matching tblUserRoles row, ordered by user name.
		return query("SELECT u.id FROM tblUsers u JOIN tblUserRoles r ON r.userId = u.id WHERE r.projectId = ? ORDER BY u.name", projectId);
	}

	public List<DatabaseUser> getByRole(int projectId, int roleId) throws SQLException {
		return query("SELECT u.id FROM tblUsers u JOIN tblUserRoles r ON r.userId = u.id WHERE r.projectId = ? AND r.roleId = ? ORDER BY u.name",
				projectId, roleId);
	}

	public List<DatabaseUser> getReviewers(int projectId) throws SQLException {
		return getByRole(projectId, DatabaseRole.REVIEWER);
	}

	/**
	 * The user's role in the project, or null when the user has none.
	 */
	public DatabaseRole getUserRole(DatabaseUser user, DatabaseProject project) throws SQLException {
		List<Integer> ids = queryIds("SELECT roleId FROM tblUserRoles WHERE userId = ? AND projectId = ?", user.getId(), project.getId());
		// With more than one row the first returned is used; the query has no ORDER BY.
		return ids.isEmpty() ? null : database.getRoleCache().getById(ids.get(0));
	}

	public void addRole(DatabaseUser user, DatabaseProject project, DatabaseRole role) throws SQLException {
		update("INSERT INTO tblUserRoles (userId, projectId, roleId) VALUES (?, ?, ?)", user.getId(), project.getId(), role.getId());
	}

	public void setRole(DatabaseUser user, DatabaseProject project, DatabaseRole role) throws SQLException {
		// Changes existing rows only; a user with no role in the project still has none
		// afterwards, and addRole is what adds one.
		update("UPDATE tblUserRoles SET roleId = ? WHERE userId = ? AND projectId = ?", role.getId(), user.getId(), project.getId());
	}

	public void removeRole(DatabaseUser user, DatabaseProject project) throws SQLException {
		update("DELETE FROM tblUserRoles WHERE userId = ? AND projectId = ?", user.getId(), project.getId());
	}
}
