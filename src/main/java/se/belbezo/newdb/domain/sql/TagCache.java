/*
 * Stores tags per project in tblTags and finds tags that occur together on instances through the
 * link table tblInstanceTags.
 */
package se.belbezo.newdb.domain.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import se.belbezo.newdb.domain.DatabaseProject;
import se.belbezo.newdb.domain.DatabaseTag;

@SuppressWarnings("serial")
public class TagCache extends AbstractDatabaseCache<DatabaseTag> {

	@Override
	protected DatabaseTag read(int id) throws SQLException {
		return queryRow(new RowReader<DatabaseTag>() {
			@Override
			public DatabaseTag read(ResultSet rs) throws SQLException {
				return new DatabaseTag(rs.getInt("id"), database.getProjectCache().getById(rs.getInt("projectId")), rs.getString("name"));
			}
		}, "SELECT id, projectId, name FROM tblTags WHERE id = ?", id);
	}

	public DatabaseTag add(DatabaseProject project, String name) throws SQLException {
		DatabaseTag tag = new DatabaseTag(newId(), project, name);
		update("INSERT INTO tblTags (id, projectId, name) VALUES (?, ?, ?)", tag.getId(), project.getId(), name);
		put(tag);
		return tag;
	}

	public int readCount(int projectId) throws SQLException {
		return queryInt("SELECT COUNT(*) FROM tblTags WHERE projectId = ?", projectId);
	}

	/**
	 * The tags of the instances that carry all the given tags (all tags in use when none is given).
	 */
	public AbstractDatabaseIterator<DatabaseTag> search(Set<DatabaseTag> tags) throws SQLException {
		// 1 = 1 lets every added condition start with AND. For tags {5, 7}, two EXISTS clauses
		// bind 5 and 7, and the result is every tag on an instance carrying both, 5 and 7 among
		// them. With no tags the query returns every tag id in tblInstanceTags.
		StringBuilder sql = new StringBuilder("SELECT DISTINCT t.tagId FROM tblInstanceTags t WHERE 1 = 1");
		Object[] args = new Object[tags.size()];
		int i = 0;
		// The same loop appends each placeholder and fills args, so their order matches whatever
		// order the set iterates in.
		for (DatabaseTag tag : tags) {
			sql.append(" AND EXISTS (SELECT 1 FROM tblInstanceTags o WHERE o.instanceId = t.instanceId AND o.tagId = ?)");
			args[i++] = tag.getId();
		}
		// The result is not limited to one project.
		return iterate(sql.toString(), args);
	}

	public List<DatabaseTag> getByProject(int projectId) throws SQLException {
		return query("SELECT id FROM tblTags WHERE projectId = ? ORDER BY name", projectId);
	}
}
