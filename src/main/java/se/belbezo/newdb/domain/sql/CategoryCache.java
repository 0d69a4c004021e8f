/*
 * Caches categories from tblCategories, each tied to a project read through the project cache. add
 * inserts the row under a freshly generated id and caches the new object, while the project
 * queries return a count or an id list resolved through the cache.
 */
package se.belbezo.newdb.domain.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import se.belbezo.newdb.domain.DatabaseCategory;
import se.belbezo.newdb.domain.DatabaseProject;

@SuppressWarnings("serial")
public class CategoryCache extends AbstractDatabaseCache<DatabaseCategory> {

	@Override
	protected DatabaseCategory read(int id) throws SQLException {
		return queryRow(new RowReader<DatabaseCategory>() {
			@Override
			public DatabaseCategory read(ResultSet rs) throws SQLException {
				return new DatabaseCategory(rs.getInt("id"), database.getProjectCache().getById(rs.getInt("projectId")), rs.getString("name"),
						rs.getString("description"));
			}
		}, "SELECT id, projectId, name, description FROM tblCategories WHERE id = ?", id);
	}

	public DatabaseCategory add(DatabaseProject project, String name, String description) throws SQLException {
		DatabaseCategory category = new DatabaseCategory(newId(), project, name, description);
		update("INSERT INTO tblCategories (id, projectId, name, description) VALUES (?, ?, ?, ?)", category.getId(), project.getId(), name,
				orNull(description));
		put(category);
		return category;
	}

	/**
	 * COUNT(*) yields one row even for an unknown project, giving 0 there.
	 */
	public int readCount(int projectId) throws SQLException {
		return queryInt("SELECT COUNT(*) FROM tblCategories WHERE projectId = ?", projectId);
	}

	public List<DatabaseCategory> getByProject(int projectId) throws SQLException {
		// Only ids are selected, in name order; getByIds then builds each category or takes it
		// from the cache, keeping that order.
		return query("SELECT id FROM tblCategories WHERE projectId = ? ORDER BY name", projectId);
	}
}
