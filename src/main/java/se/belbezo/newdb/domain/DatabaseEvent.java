package se.belbezo.newdb.domain;

/**
 * A change in a database model. The type is a number agreed between the model and its listeners
 * (e.g. 0 definition added, 7 instance updated, 12 project changed); the index is the position of
 * the changed object in its list, or -1.
 */
public class DatabaseEvent {

	private final int type;

	private final int index;

	private final AbstractDatabaseObject oldValue;

	private final AbstractDatabaseObject newValue;

	public DatabaseEvent(int type, int index, AbstractDatabaseObject oldValue, AbstractDatabaseObject newValue) {
		this.type = type;
		this.index = index;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public int getType() {
		return type;
	}

	public int getIndex() {
		return index;
	}

	public AbstractDatabaseObject getOldValue() {
		return oldValue;
	}

	public AbstractDatabaseObject getNewValue() {
		return newValue;
	}

	@Override
	public String toString() {
		return "DatabaseEvent[" + type + ", " + index + "]";
	}
}
