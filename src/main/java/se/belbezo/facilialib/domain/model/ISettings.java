package se.belbezo.facilialib.domain.model;

import java.util.Set;

/**
 * Settings kept as values by key.
 */
public interface ISettings {

	Object getSetting(String key);

	void putSetting(String key, Object value);

	void removeSetting(String key);

	Set<String> getKeys();
}
