/*
 * Pairs a property type with one value, both fixed at construction; toString gives the value's
 * text, or "null" for a null value.
 */
package se.belbezo.newdb.domain;

@SuppressWarnings("serial")
public class DatabasePropertyValue extends AbstractDatabaseObject {

	private final DatabasePropertyType type;

	private final Object value;

	public DatabasePropertyValue(int id, DatabasePropertyType type, Object value) {
		super(id);
		this.type = type;
		this.value = value;
	}

	public DatabasePropertyType getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
