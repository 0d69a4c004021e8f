/*
 * Reads and creates projects, lists them by name (all projects, or those where a user has a row in
 * tblUserRoles) and links users to projects with a role. clear removes a project's content with
 * bulk deletes ordered so that dependent rows go before the rows they point at. It then calls
 * database.read().
 */
package se.belbezo.newdb.domain.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import se.belbezo.newdb.domain.DatabaseProject;
import se.belbezo.newdb.domain.DatabaseRole;
import se.belbezo.newdb.domain.DatabaseUser;

@SuppressWarnings("serial")
public class ProjectCache extends AbstractDatabaseCache<DatabaseProject> {

	@Override
	protected DatabaseProject read(int id) throws SQLException {
		return queryRow(new RowReader<DatabaseProject>() {
			@Override
			public DatabaseProject read(ResultSet rs) throws SQLException {
				return new DatabaseProject(rs.getInt("id"), rs.getString("name"), rs.getString("description"));
			}
		}, "SELECT id, name, description FROM tblProjects WHERE id = ?", id);
	}

	public DatabaseProject add(String name, String description) throws SQLException {
		DatabaseProject project = new DatabaseProject(newId(), name, description);
		update("INSERT INTO tblProjects (id, name, description) VALUES (?, ?, ?)", project.getId(), name, orNull(description));
		put(project);
		return project;
	}

	public AbstractDatabaseIterator<DatabaseProject> iterate() throws SQLException {
		return iterate("SELECT id FROM tblProjects ORDER BY name");
	}

	/**
	 * The projects in which the user has a role.
	 */
	public AbstractDatabaseIterator<DatabaseProject> iterate(DatabaseUser user) throws SQLException {
		// The join yields one row per role row, so a project appears once for each role the user
		// has in it.
		return iterate("SELECT p.id FROM tblProjects p JOIN tblUserRoles r ON r.projectId = p.id WHERE r.userId = ? ORDER BY p.name", user.getId());
	}

	public void addUserToProject(DatabaseUser user, DatabaseProject project, DatabaseRole role) throws SQLException {
		// Each call inserts one role row; giving a user a second role in a project adds a second
		// row.
		update("INSERT INTO tblUserRoles (userId, projectId, roleId) VALUES (?, ?, ?)", user.getId(), project.getId(), role.getId());
	}

	/**
	 * Deletes all data of the project (definitions, instances, values, lists, tags, units, ...),
	 * keeping the project itself and its users.
	 */
	public void clear(DatabaseProject project) throws SQLException {
		int p = project.getId();
		// instances and entries are subquery strings nested into the deletes; each still holds one
		// ?, which is why every call passes p once.
		String instances = "SELECT i.id FROM tblInstances i JOIN tblDefinitions d ON d.id = i.definitionId WHERE d.projectId = ?";
		String entries = "SELECT e.id FROM tblEntries e WHERE e.instanceId IN (" + instances + ")";
		// Order follows the references: values and entry indices before entries; entries, tags and
		// reviews before instances; definition links before definitions; list memberships before
		// lists, and lists before indices. Deleting a parent table first would leave later
		// subqueries matching nothing, so the child rows would stay.
		update("DELETE FROM tblValues WHERE entryId IN (" + entries + ")", p);
		update("DELETE FROM tblEntryIndices WHERE entryId IN (" + entries + ")", p);
		update("DELETE FROM tblEntries WHERE instanceId IN (" + instances + ")", p);
		update("DELETE FROM tblInstanceTags WHERE instanceId IN (" + instances + ")", p);
		update("DELETE FROM tblReviews WHERE instanceId IN (" + instances + ")", p);
		update("DELETE FROM tblInstances WHERE definitionId IN (SELECT id FROM tblDefinitions WHERE projectId = ?)", p);
		update("DELETE FROM tblDefinitionIndexLists WHERE definitionId IN (SELECT id FROM tblDefinitions WHERE projectId = ?)", p);
		update("DELETE FROM tblDefinitionProperties WHERE definitionId IN (SELECT id FROM tblDefinitions WHERE projectId = ?)", p);
		update("DELETE FROM tblDefinitions WHERE projectId = ?", p);
		update("DELETE FROM tblIndexListIndices WHERE indexListId IN (SELECT id FROM tblIndexLists WHERE projectId = ?)", p);
		update("DELETE FROM tblIndexLists WHERE projectId = ?", p);
		// Project-level tables from here on are deleted directly by projectId.
		update("DELETE FROM tblIndices WHERE projectId = ?", p);
		update("DELETE FROM tblTags WHERE projectId = ?", p);
		update("DELETE FROM tblUnits WHERE projectId = ?", p);
		update("DELETE FROM tblCategories WHERE projectId = ?", p);
		update("DELETE FROM tblComments WHERE projectId = ?", p);
		update("DELETE FROM tblReferences WHERE projectId = ?", p);
		update("DELETE FROM tblAttachments WHERE projectId = ?", p);
		// The history is deleted too, leaving the project with an empty event log.
		update("DELETE FROM tblHistory WHERE projectId = ?", p);
		// Runs after all deletes, since these bulk deletes evict nothing from the caches
		// themselves.
		database.read();
	}
}
