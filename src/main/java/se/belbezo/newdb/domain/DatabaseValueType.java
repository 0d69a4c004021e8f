package se.belbezo.newdb.domain;

import java.util.Comparator;

import se.belbezo.math.common.PropertyInfo;

/**
 * The kind of a value stored for an entry, with the Java class of its values. Value types are
 * equal when their names are equal, so the predefined types below match the ones read from a
 * database.
 */
@SuppressWarnings("serial")
public class DatabaseValueType extends AbstractDatabaseObject {

	public static final DatabaseValueType TYPE_VALUE = new DatabaseValueType(-1, "Value", Double.class, "Value");

	public static final DatabaseValueType TYPE_LOOKUP_DATA = new DatabaseValueType(-1, "Lookup data", DatabaseCollection.class, "Lookup table data");

	public static final Comparator<DatabaseValueType> COMPARATOR = new Comparator<DatabaseValueType>() {
		@Override
		public int compare(DatabaseValueType o1, DatabaseValueType o2) {
			return o1.getName().compareToIgnoreCase(o2.getName());
		}
	};

	private final String name;

	private final Class<?> type;

	private final String description;

	public DatabaseValueType(int id, String name, Class<?> type, String description) {
		super(id);
		this.name = name;
		this.type = type;
		this.description = description;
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

	/**
	 * The type as a property, named as the type.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public PropertyInfo<?> getMetadata() {
		return new PropertyInfo(name, name, type, description);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DatabaseValueType && name.equals(((DatabaseValueType) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
