/*
 * Stores named properties in an insertion-ordered map that is created on the first non-null value.
 * Setting null deletes a key, and the typed getters convert stored numbers. The bulk methods copy
 * maps in both directions, so callers never share the internal map. A null map and an empty one
 * are treated alike for equality and hashing.
 */
package se.belbezo.facilialib.domain.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import se.belbezo.math.common.PropertyInfo;

/**
 * Keeps properties in insertion order. A null value removes the property. Two property objects of
 * the same class with the same properties are equal.
 */
public class PropertyObject implements IPropertyObject {

	private Map<String, Object> properties;

	@Override
	public Object getProperty(String key) {
		// The map stays null until a non-null value is set, so a fresh object answers null for
		// every key.
		return properties == null ? null : properties.get(key);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getProperty(PropertyInfo<T> info) {
		// The cast is unchecked: a stored value of another type fails only where the caller uses
		// it as T.
		return (T) getProperty(info.getKey());
	}

	@Override
	public void setProperty(String key, Object value) {
		if (value == null) {
			if (properties != null) {
				properties.remove(key);
			}
		} else {
			if (properties == null) {
				properties = new LinkedHashMap<String, Object>();
			}
			properties.put(key, value);
		}
	}

	public <T> void setProperty(PropertyInfo<T> info, T value) {
		setProperty(info.getKey(), value);
	}

	public Boolean getBoolean(String key) {
		return (Boolean) getProperty(key);
	}

	public Double getDouble(String key) {
		Object o = getProperty(key);
		// Any Number is widened, for example Integer 3 gives 3.0; a non-null value that is not a
		// number throws ClassCastException.
		return o instanceof Number ? Double.valueOf(((Number) o).doubleValue()) : (Double) o;
	}

	public Integer getInteger(String key) {
		Object o = getProperty(key);
		// intValue truncates, so a stored 2.9 gives 2.
		return o instanceof Number ? Integer.valueOf(((Number) o).intValue()) : (Integer) o;
	}

	public String getString(String key) {
		Object o = getProperty(key);
		return o == null ? null : o.toString();
	}

	@Override
	public Set<String> getPropertyKeys() {
		if (properties == null) {
			return Collections.emptySet();
		}
		return Collections.unmodifiableSet(properties.keySet());
	}

	/**
	 * @return a copy of the properties, empty when there are none
	 */
	@Override
	public Map<String, Object> getProperties() {
		return properties == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<String, Object>(properties);
	}

	/**
	 * Replaces all properties by a copy of the given map.
	 */
	@Override
	public void setProperties(Map<String, Object> properties) {
		// Null clears everything; copying keeps later changes to the caller's map out of this
		// object.
		this.properties = properties == null ? null : new LinkedHashMap<String, Object>(properties);
	}

	@Override
	public int hashCode() {
		// Null and empty maps both hash to 0, matching equals, which treats them as the same.
		return properties == null || properties.isEmpty() ? 0 : properties.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		Map<String, Object> a = properties, b = ((PropertyObject) obj).properties;
		// An object that never had properties equals one whose properties were all removed again.
		boolean aEmpty = a == null || a.isEmpty(), bEmpty = b == null || b.isEmpty();
		return aEmpty ? bEmpty : a.equals(b);
	}
}
