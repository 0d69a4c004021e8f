/*
 * An immutable record of one reading problem, exposed both through plain getters and through the
 * string-keyed property interface, so generic property views can list its fields by key.
 * PROPERTIES fixes the keys and their order, and getProperties walks that array and asks
 * getProperty for each key. A key added to the array therefore also needs a branch in getProperty,
 * or it maps to null. Both setters do nothing, so an entry never changes after construction.
 */
package se.belbezo.newdb.domain.excel;

import java.io.File;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import se.belbezo.facilialib.domain.common.IPropertyObject;
import se.belbezo.math.common.PropertyInfo;

/**
 * One problem found while reading a workbook, with where it was found (row 1-based, column as
 * letters; -1 and null when not relevant).
 */
public class ExcelDatabaseLogEntry implements IPropertyObject {

	/**
	 * This order is the order of getProperties and getPropertyKeys, because both fill a
	 * LinkedHashMap from this array.
	 */
	public static final PropertyInfo<?>[] PROPERTIES = new PropertyInfo<?>[] { new PropertyInfo<String>("message", "Message", String.class, "Message"),
			new PropertyInfo<File>("file", "File", File.class, "File"), new PropertyInfo<String>("sheet", "Sheet", String.class, "Sheet"),
			new PropertyInfo<Integer>("row", "Row", Integer.class, "Row"), new PropertyInfo<String>("column", "Column", String.class, "Column") };

	private final String message;

	private final File file;

	private final String sheet;

	private final int row;

	private final String column;

	public ExcelDatabaseLogEntry(String message, File file, String sheet, int row, String column) {
		this.message = message;
		this.file = file;
		this.sheet = sheet;
		this.row = row;
		this.column = column;
	}

	public String getMessage() {
		return message;
	}

	public File getFile() {
		return file;
	}

	public String getSheet() {
		return sheet;
	}

	public int getRow() {
		return row;
	}

	public String getColumn() {
		return column;
	}

	@Override
	public Object getProperty(String key) {
		if ("message".equals(key))
			return message;
		if ("file".equals(key))
			return file;
		if ("sheet".equals(key))
			return sheet;
		// The int is boxed to an Integer, matching the Integer class declared for the row key.
		if ("row".equals(key))
			return row;
		if ("column".equals(key))
			return column;
		return null;
	}

	@Override
	public void setProperty(String key, Object value) {
	}

	@Override
	public String toString() {
		// Row and column are joined with no separator, e.g. sheet "Data", row 5, column "C",
		// message "Bad value" gives "Data:5C Bad value", and a null column adds nothing.
		return sheet + ":" + row + (column != null ? column : "") + " " + message;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getProperty(PropertyInfo<T> info) {
		// The cast is unchecked, so a PropertyInfo whose type does not match the field only fails
		// where the caller uses the value.
		return (T) getProperty(info.getKey());
	}

	@Override
	public Set<String> getPropertyKeys() {
		return getProperties().keySet();
	}

	@Override
	public Map<String, Object> getProperties() {
		Map<String, Object> properties = new LinkedHashMap<String, Object>();
		for (PropertyInfo<?> info : PROPERTIES)
			properties.put(info.getKey(), getProperty(info.getKey()));
		return properties;
	}

	@Override
	public void setProperties(Map<String, Object> properties) {
	}
}
