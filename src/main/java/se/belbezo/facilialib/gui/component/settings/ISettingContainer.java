package se.belbezo.facilialib.gui.component.settings;

import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * A named set of settings, each described by its metadata and stored under its key.
 */
public interface ISettingContainer<T extends FunctionParameterMetadata<?>> {

	String getName();

	String getDescription();

	/**
	 * @return the keys the settings are stored under, in display order.
	 */
	String[] getSettingKeys();

	/**
	 * @return the metadata of the setting stored under the key, or null.
	 */
	T getMethodParameter(String key);
}
