/*
 * Names a project with a description, both set once at construction; SimpleDatabaseModel uses id 0
 * and empty strings for its placeholder project.
 */
package se.belbezo.newdb.domain;

@SuppressWarnings("serial")
public class DatabaseProject extends AbstractDatabaseObject {

	private String name;

	private String description;

	public DatabaseProject(int id, String name, String description) {
		super(id);
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return name;
	}
}
