package se.belbezo.newdb.domain;

/**
 * A category of definitions: like a reference, a name and a description in a project.
 */
@SuppressWarnings("serial")
public class DatabaseCategory extends DatabaseReference {

	public DatabaseCategory(int id, DatabaseProject project, String name, String description) {
		super(id, project, name, description);
	}
}
