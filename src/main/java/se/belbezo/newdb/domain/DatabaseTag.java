/*
 * Names a tag within a project; instances carry tags, and sorting tags orders them by name.
 */
package se.belbezo.newdb.domain;

@SuppressWarnings("serial")
public class DatabaseTag extends AbstractDatabaseObject implements Comparable<DatabaseTag> {

	private final DatabaseProject project;

	private String name;

	public DatabaseTag(int id, DatabaseProject project, String name) {
		super(id);
		this.project = project;
		this.name = name;
	}

	public DatabaseProject getProject() {
		return project;
	}

	public String getName() {
		return name;
	}

	/**
	 * Tags are ordered by name.
	 */
	@Override
	public int compareTo(DatabaseTag o) {
		// Uses String.compareTo, so the order is case-sensitive: "B" sorts before "a".
		return name.compareTo(o.name);
	}

	@Override
	public String toString() {
		return name;
	}
}
