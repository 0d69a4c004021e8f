/*
 * Declares access to named properties: raw by string key, typed through a PropertyInfo descriptor,
 * and reading or replacing the whole map at once.
 */
package se.belbezo.facilialib.domain.common;

import java.util.Map;
import java.util.Set;

import se.belbezo.math.common.PropertyInfo;

/**
 * An object with a map of named properties.
 */
public interface IPropertyObject {

	Object getProperty(String key);

	<T> T getProperty(PropertyInfo<T> info);

	void setProperty(String key, Object value);

	Set<String> getPropertyKeys();

	Map<String, Object> getProperties();

	void setProperties(Map<String, Object> properties);
}
