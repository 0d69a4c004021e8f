package se.belbezo.math.common;

/**
 * Describes a parameter of a function or a setting: besides the property data, the bounds a
 * numeric value must keep, whether "automatic" ({@link IMetadataConstants}) is allowed, and an
 * optional list of allowed values.
 */
public class FunctionParameterMetadata<T> extends PropertyInfo<T> {
	private BoundaryConditions conditions;
	private boolean autoAllowed;
	private boolean readOnly;
	private T[] allowedValues;

	public FunctionParameterMetadata(final String key, final String name, final String description) {
		super(key, name, description);
	}

	public FunctionParameterMetadata(final String key, final String name, final Class<? super T> type, final String description) {
		super(key, name, type, description);
	}

	public FunctionParameterMetadata(final String key, final String name, final T defaultValue, final String description) {
		super(key, name, defaultValue, description);
	}

	public FunctionParameterMetadata(final String key, final String name, final T defaultValue, final String description,
			final BoundaryConditions conditions, final boolean autoAllowed, final boolean readOnly,
			@SuppressWarnings("unchecked") final T... allowedValues) {
		super(key, name, defaultValue, description);
		this.conditions = conditions;
		this.autoAllowed = autoAllowed;
		this.readOnly = readOnly;
		this.allowedValues = allowedValues;
	}

	public FunctionParameterMetadata(final String key, final String name, final T defaultValue, final String description,
			final BoundaryConditions conditions, final boolean autoAllowed,
			@SuppressWarnings("unchecked") final T... allowedValues) {
		this(key, name, defaultValue, description, conditions, autoAllowed, false, allowedValues);
	}

	public FunctionParameterMetadata(final String key, final String name, final T defaultValue, final String description,
			final BoundaryConditions conditions, @SuppressWarnings("unchecked") final T... allowedValues) {
		this(key, name, defaultValue, description, conditions, false, false, allowedValues);
	}

	public FunctionParameterMetadata(final String key, final String name, final T defaultValue, final String description,
			final boolean autoAllowed, @SuppressWarnings("unchecked") final T... allowedValues) {
		this(key, name, defaultValue, description, null, autoAllowed, false, allowedValues);
	}

	public FunctionParameterMetadata(final String key, final String name, final T defaultValue, final String description,
			@SuppressWarnings("unchecked") final T... allowedValues) {
		this(key, name, defaultValue, description, null, false, false, allowedValues);
	}

	/** Copy of another parameter's metadata. */
	public FunctionParameterMetadata(final FunctionParameterMetadata<T> other) {
		this(other.getKey(), other.getName(), other.getDefaultValue(), other.getDescription(), other.conditions,
				other.autoAllowed, other.readOnly, other.allowedValues);
	}

	public BoundaryConditions getConditions() {
		return conditions;
	}

	public boolean isAutoAllowed() {
		return autoAllowed;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	/** Null or empty when any value is allowed. */
	public T[] getAllowedValues() {
		return allowedValues;
	}

	@SuppressWarnings("unchecked")
	public void setAllowedValues(final Object[] allowedValues) {
		this.allowedValues = (T[]) allowedValues;
	}

	/**
	 * True when the number keeps the bounds, or is "automatic" where that is allowed. Without bounds
	 * every number passes; a number outside them throws an IllegalArgumentException.
	 */
	public boolean test(final Number value) {
		if (autoAllowed && IMetadataConstants.isAuto(value)) {
			return true;
		}
		if (conditions != null && !conditions.matches(value)) {
			throw new IllegalArgumentException(getName() + " = " + value + " does not meet " + conditions);
		}
		return true;
	}
}
