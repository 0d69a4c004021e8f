/*
 * Holds one value of an entry under its value type, with a GUID fixed at construction; only the
 * value itself can be changed.
 */
package se.belbezo.newdb.domain;

import se.belbezo.facilialib.domain.common.GUID;

@SuppressWarnings("serial")
public class DatabaseValue extends AbstractDatabaseObject {

	private final DatabaseValueType type;

	private Object value;

	/**
	 * DatabaseEntry.setValue gives each value it creates id -1 and a fresh GUID.
	 */
	private final GUID guid;

	public DatabaseValue(int id, DatabaseValueType type, Object value, GUID guid) {
		super(id);
		this.type = type;
		this.value = value;
		this.guid = guid;
	}

	public DatabaseValueType getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public GUID getGuid() {
		return guid;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
