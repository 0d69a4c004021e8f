/*
 * Keeps named index lists per project, each with a type, an optional parent list and an ordered
 * membership in tblIndexListIndices. read loads the row, resolves the parent through this same
 * cache and the indices through the index cache. add, the append overload and update keep the
 * membership rows and the in-memory list in step, with positions running 0 to n-1 in list order.
 */
package se.belbezo.newdb.domain.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import se.belbezo.newdb.domain.DatabaseIndex;
import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.DatabaseProject;

@SuppressWarnings("serial")
public class IndexListCache extends AbstractDatabaseCache<DatabaseIndexList> {

	@Override
	protected DatabaseIndexList read(int id) throws SQLException {
		return queryRow(new RowReader<DatabaseIndexList>() {
			@Override
			public DatabaseIndexList read(ResultSet rs) throws SQLException {
				int id = rs.getInt("id");
				int parentId = rs.getInt("parentId");
				// The parent is resolved through getById of this cache, so a chain of parents
				// loads up to the root.
				DatabaseIndexList parent = rs.wasNull() ? null : getById(parentId);
				return new DatabaseIndexList(id, database.getProjectCache().getById(rs.getInt("projectId")), rs.getString("name"),
						BelbezoDatabase.getIndexListType(rs.getInt("typeId")), parent, rs.getString("description"), readIndices(id));
			}
		}, "SELECT id, projectId, name, typeId, parentId, description FROM tblIndexLists WHERE id = ?", id);
	}

	private List<DatabaseIndex> readIndices(int listId) throws SQLException {
		return database.getIndexCache().getByIds(
				queryIds("SELECT indexId FROM tblIndexListIndices WHERE indexListId = ? ORDER BY position", listId));
	}

	private void writeIndices(int listId, List<DatabaseIndex> indices) throws SQLException {
		// Membership is replaced wholesale: old rows are deleted before the new ones are inserted
		// at positions 0 to n-1.
		update("DELETE FROM tblIndexListIndices WHERE indexListId = ?", listId);
		for (int i = 0; i < indices.size(); i++)
			update("INSERT INTO tblIndexListIndices (indexListId, indexId, position) VALUES (?, ?, ?)", listId, indices.get(i).getId(), i);
	}

	public DatabaseIndexList add(DatabaseProject project, String name, DatabaseIndexList.IndexListType type, DatabaseIndexList parent, String description,
			List<DatabaseIndex> indices) throws SQLException {
		// The in-memory list gets its own copy, so later changes to the caller's list do not reach
		// it.
		DatabaseIndexList list = new DatabaseIndexList(newId(), project, name, type, parent, description, new ArrayList<DatabaseIndex>(indices));
		update("INSERT INTO tblIndexLists (id, projectId, name, typeId, parentId, description) VALUES (?, ?, ?, ?, ?, ?)", list.getId(), project.getId(),
				name, type.ordinal(), intOrNull(parent), orNull(description));
		writeIndices(list.getId(), indices);
		put(list);
		return list;
	}

	/**
	 * Appends an index to the list.
	 */
	public void add(int listId, DatabaseIndex index) throws SQLException {
		// The row count becomes the new position: a list holding indices at 0–2 gets the new one
		// at 3, which holds only while positions stay dense.
		int position = queryInt("SELECT COUNT(*) FROM tblIndexListIndices WHERE indexListId = ?", listId);
		update("INSERT INTO tblIndexListIndices (indexListId, indexId, position) VALUES (?, ?, ?)", listId, index.getId(), position);
		// Only a list already held in cache gets the index appended in memory.
		DatabaseIndexList list = cache.get(listId);
		if (list != null)
			list.getIndices().add(index);
	}

	public void update(DatabaseIndexList list, List<DatabaseIndex> indices) throws SQLException {
		writeIndices(list.getId(), indices);
		list.setIndices(new ArrayList<DatabaseIndex>(indices));
	}

	public int readCount(int projectId) throws SQLException {
		return queryInt("SELECT COUNT(*) FROM tblIndexLists WHERE projectId = ?", projectId);
	}

	public List<DatabaseIndexList> getByProject(int projectId) throws SQLException {
		return query("SELECT id FROM tblIndexLists WHERE projectId = ? ORDER BY name", projectId);
	}
}
