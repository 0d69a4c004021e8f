/*
 * Describes a reference of a project by a name and description, both changeable; objects point to
 * references by id, as SimpleDatabaseModel.setReferences shows.
 */
package se.belbezo.newdb.domain;

@SuppressWarnings("serial")
public class DatabaseReference extends AbstractDatabaseObject {

	private final DatabaseProject project;

	private String name;

	private String description;

	public DatabaseReference(int id, DatabaseProject project, String name, String description) {
		super(id);
		this.project = project;
		this.name = name;
		this.description = description;
	}

	public DatabaseProject getProject() {
		return project;
	}

	public String getName() {
		return name;
	}

	/**
	 * Renaming changes only this object; objects refer to it by id, so they see the new name when
	 * the reference is looked up again.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return name;
	}
}
