package se.belbezo.newdb.domain;

/**
 * The kind of a history record, e.g. "Created" or "Deleted".
 */
@SuppressWarnings("serial")
public class DatabaseEventType extends AbstractDatabaseObject {

	private final String name;

	public DatabaseEventType(int id, String name) {
		super(id);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
