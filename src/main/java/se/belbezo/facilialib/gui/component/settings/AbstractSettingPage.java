package se.belbezo.facilialib.gui.component.settings;

import java.util.Collections;
import java.util.List;

import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * A flat setting page: a key, a name, a description and a list of settings stored under their
 * own keys. It has no groups and no sub-pages.
 */
public class AbstractSettingPage<T extends FunctionParameterMetadata<?>> implements ISettingPage<T> {

	private final String key;
	private final String name;
	private final String description;
	private final T[] parameters;

	public AbstractSettingPage(String key, String name, String description, T... parameters) {
		this.key = key;
		this.name = name;
		this.description = description;
		this.parameters = parameters;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Same as {@link #getName()}.
	 */
	public String getDisplayName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	/**
	 * @return the settings, in display order.
	 */
	public T[] getParameters() {
		return parameters;
	}

	@Override
	public String[] getSettingKeys() {
		String[] keys = new String[parameters.length];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = parameters[i].getKey();
		}
		return keys;
	}

	@Override
	public T getMethodParameter(String key) {
		for (T parameter : parameters) {
			if (parameter.getKey().equals(key)) {
				return parameter;
			}
		}
		return null;
	}

	@Override
	public List<? extends ISettingContainer<T>> getGroups() {
		return Collections.emptyList();
	}

	@Override
	public List<? extends ISettingPage<T>> getPages() {
		return Collections.emptyList();
	}

	@Override
	public String toString() {
		return name;
	}
}
