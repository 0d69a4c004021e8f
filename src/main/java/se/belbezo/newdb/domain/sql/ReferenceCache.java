/*
 * Keeps references, named items of a project, and their links to database objects in step with
 * tblReferences and tblObjectReferences. Each change runs its SQL first and then updates the
 * object or the base cache through put and evict, so a failing statement leaves memory unchanged.
 * Link lists go through the base class's getLinkedIds and setLinks, given the link table and its
 * id column.
 */
package se.belbezo.newdb.domain.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import se.belbezo.newdb.domain.AbstractDatabaseObject;
import se.belbezo.newdb.domain.DatabaseUser;

import se.belbezo.newdb.domain.DatabaseReference;
import se.belbezo.newdb.domain.DatabaseProject;

@SuppressWarnings("serial")
public class ReferenceCache extends AbstractDatabaseCache<DatabaseReference> {

	@Override
	protected DatabaseReference read(int id) throws SQLException {
		// Only projectId is stored in the row; the project object comes from the project cache.
		return queryRow(new RowReader<DatabaseReference>() {
			@Override
			public DatabaseReference read(ResultSet rs) throws SQLException {
				return new DatabaseReference(rs.getInt("id"), database.getProjectCache().getById(rs.getInt("projectId")), rs.getString("name"),
						rs.getString("description"));
			}
		}, "SELECT id, projectId, name, description FROM tblReferences WHERE id = ?", id);
	}

	public DatabaseReference add(DatabaseProject project, String name, String description) throws SQLException {
		DatabaseReference reference = new DatabaseReference(newId(), project, name, description);
		// Only the description goes through orNull; the name is bound as given.
		update("INSERT INTO tblReferences (id, projectId, name, description) VALUES (?, ?, ?, ?)", reference.getId(), project.getId(), name,
				orNull(description));
		put(reference);
		return reference;
	}

	public int readCount(int projectId) throws SQLException {
		return queryInt("SELECT COUNT(*) FROM tblReferences WHERE projectId = ?", projectId);
	}

	public List<DatabaseReference> getByProject(int projectId) throws SQLException {
		// Selects ids only; the base class maps them to references, sorted by name.
		return query("SELECT id FROM tblReferences WHERE projectId = ? ORDER BY name", projectId);
	}

	public List<DatabaseReference> getReferences(List<Integer> ids) throws SQLException {
		return getByIds(ids);
	}

	public void update(DatabaseReference reference, String name, String description) throws SQLException {
		update("UPDATE tblReferences SET name = ?, description = ? WHERE id = ?", name, orNull(description), reference.getId());
		reference.setName(name);
		reference.setDescription(description);
	}

	public void delete(DatabaseReference reference) throws SQLException {
		// Link rows are deleted before the reference row so none is left naming a removed id;
		// eviction comes last, after both deletes succeed.
		update("DELETE FROM tblObjectReferences WHERE referenceId = ?", reference.getId());
		update("DELETE FROM tblReferences WHERE id = ?", reference.getId());
		evict(reference.getId());
	}

	public List<Integer> getReferenceIdsForObject(AbstractDatabaseObject object) throws SQLException {
		return getLinkedIds("tblObjectReferences", "referenceId", object);
	}

	/**
	 * Runs one link query per object, so 50 objects cost 50 queries.
	 */
	public void readReferenceIdsForObjects(List<? extends AbstractDatabaseObject> objects) throws SQLException {
		for (AbstractDatabaseObject object : objects)
			object.setReferenceIds(getReferenceIdsForObject(object));
	}

	public void setReferencesForObject(AbstractDatabaseObject object, List<DatabaseReference> references, DatabaseUser user) throws SQLException {
		setLinks("tblObjectReferences", "referenceId", object, references);
		// The ids are read back after setLinks, so the object holds what is stored rather than the
		// list passed in.
		object.setReferenceIds(getReferenceIdsForObject(object));
	}
}
