package se.belbezo.newdb.domain;

/**
 * The state of an instance. The ids are fixed: 1 draft, 2 in review, 3 reviewed, 4 rejected, 5
 * accepted.
 */
@SuppressWarnings("serial")
public class DatabaseUsabilityType extends AbstractDatabaseObject {

	private final String name;

	public DatabaseUsabilityType(int id, String name) {
		super(id);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DatabaseUsabilityType && ((DatabaseUsabilityType) obj).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}
}
