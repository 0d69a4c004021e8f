/*
 * Holds a parameter definition: project, name, unit and index lists as fields, and every other
 * property in a map keyed by property key. Typed getters cast the stored value. Each constructor
 * creates the map, so it is never null. Setting a property to null removes its key, so an absent
 * property and a null one read the same.
 */
package se.belbezo.newdb.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.math.common.PropertyInfo;

/**
 * A parameter definition: name, unit, the index lists it depends on and free properties (full
 * name, description, symbol, author, category, url and any other keyed value).
 */
@SuppressWarnings("serial")
public class DatabaseDefinition extends AbstractDatabaseObject {

	/**
	 * NAME and UNIT describe values held in the name and unit fields; getProperty with these keys
	 * reads only the map, not the fields.
	 */
	public static final PropertyInfo<String> NAME = new PropertyInfo<String>("Name", "Name", String.class, "Name of the parameter");

	public static final PropertyInfo<String> FULL_NAME = new PropertyInfo<String>("Full name", "Full name", String.class, "Full name of the parameter");

	public static final PropertyInfo<String> DESCRIPTION = new PropertyInfo<String>("Description", "Description", String.class, "Description");

	public static final PropertyInfo<ISymbol> SYMBOL = new PropertyInfo<ISymbol>("Symbol", "Symbol", ISymbol.class, "Symbol");

	public static final PropertyInfo<String> UNIT = new PropertyInfo<String>("Unit", "Unit", String.class, "Unit");

	public static final PropertyInfo<String> AUTHOR = new PropertyInfo<String>("Author", "Author", String.class, "Author");

	public static final PropertyInfo<DatabaseCategory> CATEGORY = new PropertyInfo<DatabaseCategory>("Category", "Category", DatabaseCategory.class,
			"Category");

	public static final PropertyInfo<String> URL = new PropertyInfo<String>("URL", "URL", String.class, "URL");

	public static final PropertyInfo<String> DEPENDENCIES = new PropertyInfo<String>("Dependencies", "Dependencies", String.class,
			"Index lists the parameter depends on");

	public static final PropertyInfo<String> INDEX_LIST_1 = new PropertyInfo<String>("Index list 1", "Index list 1", String.class, "First index list");

	public static final PropertyInfo<String> INDEX_LIST_2 = new PropertyInfo<String>("Index list 2", "Index list 2", String.class, "Second index list");

	private final DatabaseProject project;

	private String name;

	private DatabaseUnit unit;

	private List<DatabaseIndexList> indexLists;

	private final Map<String, Object> properties;

	/**
	 * A new, empty definition not stored yet (id -1).
	 */
	public DatabaseDefinition() {
		// Project, name and unit stay null, the index list is an empty ArrayList and the
		// properties map is empty.
		this(-1, null, null, null, new ArrayList<DatabaseIndexList>(), null);
	}

	public DatabaseDefinition(int id, DatabaseProject project, String name, DatabaseUnit unit, List<DatabaseIndexList> indexLists,
			Map<String, Object> properties) {
		super(id);
		this.project = project;
		this.name = name;
		this.unit = unit;
		this.indexLists = indexLists;
		// The given map is copied, so later changes to the caller's map do not reach this
		// definition; a null map gives an empty one.
		this.properties = properties != null ? new HashMap<String, Object>(properties) : new HashMap<String, Object>();
	}

	public DatabaseProject getProject() {
		return project;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DatabaseUnit getUnit() {
		return unit;
	}

	public void setUnit(DatabaseUnit unit) {
		this.unit = unit;
	}

	public List<DatabaseIndexList> getIndexLists() {
		return indexLists;
	}

	public void setIndexLists(List<DatabaseIndexList> indexLists) {
		this.indexLists = indexLists;
	}

	/** The i-th index list, or null when the definition has fewer. */
	public DatabaseIndexList getIndexList(int i) {
		// getDimension is 0 for a null list, so getIndexList(0) then returns null without touching
		// the list. With two lists, i = 2 also returns null.
		return i < getDimension() ? indexLists.get(i) : null;
	}

	public int getDimension() {
		return indexLists != null ? indexLists.size() : 0;
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	@SuppressWarnings("unchecked")
	public <T> T getProperty(PropertyInfo<T> info) {
		// The cast is unchecked: a value of another type shows up only as a ClassCastException
		// where the caller uses it as T.
		return (T) properties.get(info.getKey());
	}

	public void setProperty(String key, Object value) {
		if (value == null)
			properties.remove(key);
		else
			properties.put(key, value);
	}

	public Set<String> getPropertyKeys() {
		// The key set is the map's live view, so removing a key from it removes the property.
		return properties.keySet();
	}

	public Map<String, Object> getProperties() {
		// Returns the map itself; values put through it bypass the null removal in setProperty.
		return properties;
	}

	public boolean getBoolean(String key) {
		// Only a stored Boolean.TRUE gives true; a missing key or the string "true" gives false.
		return Boolean.TRUE.equals(properties.get(key));
	}

	public String getFullName() {
		return (String) getProperty(FULL_NAME.getKey());
	}

	public void setFullName(String fullName) {
		setProperty(FULL_NAME.getKey(), fullName);
	}

	public String getDescription() {
		return (String) getProperty(DESCRIPTION.getKey());
	}

	public void setDescription(String description) {
		setProperty(DESCRIPTION.getKey(), description);
	}

	public ISymbol getSymbol() {
		return (ISymbol) getProperty(SYMBOL.getKey());
	}

	public void setSymbol(ISymbol symbol) {
		setProperty(SYMBOL.getKey(), symbol);
	}

	public String getAuthor() {
		// Author, category and URL are stored through setProperty with the key of AUTHOR, CATEGORY
		// or URL. A value of another type under that key makes the cast throw ClassCastException.
		return (String) getProperty(AUTHOR.getKey());
	}

	public DatabaseCategory getCategory() {
		return (DatabaseCategory) getProperty(CATEGORY.getKey());
	}

	public String getUrl() {
		return (String) getProperty(URL.getKey());
	}

	@Override
	public String toString() {
		return name;
	}
}
