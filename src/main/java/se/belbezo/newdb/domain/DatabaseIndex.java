/*
 * Holds one named element of an index list together with its project and an optional description,
 * all fixed at construction.
 */
package se.belbezo.newdb.domain;

/**
 * One index (element) of an index list, e.g. a nuclide or a compartment.
 */
@SuppressWarnings("serial")
public class DatabaseIndex extends AbstractDatabaseObject {

	private final String name;

	private final DatabaseProject project;

	private final String description;

	/**
	 * SimpleDatabaseModel.createIndex passes a null description, so callers must allow for one.
	 */
	public DatabaseIndex(int id, String name, DatabaseProject project, String description) {
		super(id);
		this.name = name;
		this.project = project;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public DatabaseProject getProject() {
		return project;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return name;
	}
}
