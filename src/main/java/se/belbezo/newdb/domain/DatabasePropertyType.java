/*
 * Declares a property by name and Java class within a project, fixed at construction;
 * DatabasePropertyValue pairs one of these with an actual value.
 */
package se.belbezo.newdb.domain;

/**
 * A named, typed property that objects of a project may carry.
 */
@SuppressWarnings("serial")
public class DatabasePropertyType extends AbstractDatabaseObject {

	private final DatabaseProject project;

	private final String name;

	/**
	 * The Java class expected of this property's values; the name, not this class, is the key
	 * SimpleDatabaseModel.setPropertyValues files values under.
	 */
	private final Class<?> type;

	private final String description;

	public DatabasePropertyType(int id, DatabaseProject project, String name, Class<?> type, String description) {
		super(id);
		this.project = project;
		this.name = name;
		this.type = type;
		this.description = description;
	}

	public DatabaseProject getProject() {
		return project;
	}

	public String getName() {
		return name;
	}

	public Class<?> getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return name;
	}
}
