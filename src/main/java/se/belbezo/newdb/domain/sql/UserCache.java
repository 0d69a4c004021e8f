package se.belbezo.newdb.domain.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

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
		update("INSERT INTO tblUsers (id, login, password, name, organisation, email, god) VALUES (?, ?, ?, ?, ?, ?, ?)", user.getId(), login,
				orNull(password), orNull(name), orNull(organisation), orNull(email), god);
		put(user);
		return user;
	}

	/**
	 * The user with this login and password, or null.
	 */
	public DatabaseUser getByNameAndPassword(String login, String password) throws SQLException {
		List<DatabaseUser> users = query("SELECT id FROM tblUsers WHERE login = ? AND password = ?", login, password);
		return users.isEmpty() ? null : users.get(0);
	}

	public AbstractDatabaseIterator<DatabaseUser> iterate() throws SQLException {
		return iterate("SELECT id FROM tblUsers ORDER BY name");
	}

	public List<DatabaseUser> getByProject(int projectId) throws SQLException {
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
		return ids.isEmpty() ? null : database.getRoleCache().getById(ids.get(0));
	}

	public void addRole(DatabaseUser user, DatabaseProject project, DatabaseRole role) throws SQLException {
		update("INSERT INTO tblUserRoles (userId, projectId, roleId) VALUES (?, ?, ?)", user.getId(), project.getId(), role.getId());
	}

	public void setRole(DatabaseUser user, DatabaseProject project, DatabaseRole role) throws SQLException {
		update("UPDATE tblUserRoles SET roleId = ? WHERE userId = ? AND projectId = ?", role.getId(), user.getId(), project.getId());
	}

	public void removeRole(DatabaseUser user, DatabaseProject project) throws SQLException {
		update("DELETE FROM tblUserRoles WHERE userId = ? AND projectId = ?", user.getId(), project.getId());
	}
}
