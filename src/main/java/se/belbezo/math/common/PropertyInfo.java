/*
 * Holds the descriptive data of one named property: a key, a display name, a description, an
 * optional default value and the class of its values. Every field can be changed through its
 * setter. toString shows the display name and falls back to the key when the name is null.
 */
package se.belbezo.math.common;

/**
 * Describes one named property of an object: key, display name, value type, default value and
 * description.
 */
public class PropertyInfo<T> {
	private String key;
	private String name;
	private Class<T> parameterType;
	private T defaultValue;
	private String description;

	public PropertyInfo(final String key, final String name, final String description) {
		this.key = key;
		this.name = name;
		this.description = description;
	}

	public PropertyInfo(final String key, final String name) {
		this(key, name, (String) null);
	}

	@SuppressWarnings("unchecked")
	public PropertyInfo(final String key, final String name, final Class<? super T> parameterType, final String description) {
		this(key, name, description);
		// The cast is unchecked, so a supertype class passed here is stored as though it were T's
		// own class.
		this.parameterType = (Class<T>) parameterType;
	}

	/** The type is taken from the default value; an enum constant gives its enum type. */
	@SuppressWarnings("unchecked")
	public PropertyInfo(final String key, final String name, final T defaultValue, final String description) {
		this(key, name, description);
		this.defaultValue = defaultValue;
		// An enum constant with a body is an anonymous subclass, so getDeclaringClass is used to
		// record the enum type itself rather than that subclass.
		if (defaultValue instanceof Enum<?>) {
			parameterType = (Class<T>) ((Enum<?>) defaultValue).getDeclaringClass();
		} else if (defaultValue != null) {
			parameterType = (Class<T>) defaultValue.getClass();
		}
	}

	public String getKey() {
		return key;
	}

	public void setKey(final String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public Class<T> getParameterType() {
		return parameterType;
	}

	public void setParameterType(final Class<T> parameterType) {
		this.parameterType = parameterType;
	}

	public T getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(final T defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public String toString() {
		return name != null ? name : key;
	}
}
