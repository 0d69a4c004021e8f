package se.belbezo.newdb.domain;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.math.common.PropertyInfo;

/**
 * The values of an instance at one combination of indices (one per index list of the definition),
 * with an optional distribution whose arguments are among the values.
 */
@SuppressWarnings("serial")
public class DatabaseEntry extends AbstractDatabaseObject {

	public static final PropertyInfo<String> PDF = new PropertyInfo<String>("PDF", "PDF", String.class, "Probability distribution");

	private final DatabaseInstance instance;

	private final List<DatabaseIndex> indices;

	private DatabaseDistribution distribution;

	private final Map<DatabaseValueType, DatabaseValue> values;

	public DatabaseEntry(int id, DatabaseInstance instance, DatabaseIndex[] indices, DatabaseDistribution distribution,
			Map<DatabaseValueType, DatabaseValue> values) {
		super(id);
		this.instance = instance;
		this.indices = Collections.unmodifiableList(Arrays.asList(indices != null ? indices.clone() : new DatabaseIndex[0]));
		this.distribution = distribution;
		this.values = values != null ? values : new LinkedHashMap<DatabaseValueType, DatabaseValue>();
	}

	public DatabaseInstance getInstance() {
		return instance;
	}

	public List<DatabaseIndex> getIndices() {
		return indices;
	}

	public DatabaseIndex getIndex(int i) {
		return indices.get(i);
	}

	public DatabaseDistribution getDistribution() {
		return distribution;
	}

	public void setDistribution(DatabaseDistribution distribution) {
		this.distribution = distribution;
	}

	public Map<DatabaseValueType, DatabaseValue> getValues() {
		return values;
	}

	public DatabaseValue getValue(DatabaseValueType type) {
		return values.get(type);
	}

	/**
	 * The plain value of the given type, or null when the entry has none.
	 */
	public Object getObject(DatabaseValueType type) {
		DatabaseValue value = values.get(type);
		return value != null ? value.getValue() : null;
	}

	/**
	 * Sets the value in place when the entry has one of this type, otherwise adds a new,
	 * not yet stored value.
	 */
	public void setValue(DatabaseValueType type, Object object) {
		DatabaseValue value = values.get(type);
		if (value != null)
			value.setValue(object);
		else
			values.put(type, new DatabaseValue(-1, type, object, GUID.create()));
	}

	@Override
	public String toString() {
		return instance + String.valueOf(indices);
	}
}
