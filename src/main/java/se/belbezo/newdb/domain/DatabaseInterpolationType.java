package se.belbezo.newdb.domain;

/**
 * How a lookup table is read between and outside its points.
 */
public enum DatabaseInterpolationType {
	INTERPOLATION_EXTRAPOLATION("Interpolation, extrapolation"),
	INTERPOLATION_USE_END_VALUES("Interpolation, use end values"),
	USE_INPUT_ABOVE("Use input above"),
	USE_INPUT_BELOW("Use input below"),
	USE_INPUT_NEAREST("Use input nearest");

	private final String name;

	private DatabaseInterpolationType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Accepts the display name or the constant name, ignoring case; null when neither matches.
	 */
	public static DatabaseInterpolationType getByName(String name) {
		for (DatabaseInterpolationType type : values()) {
			if (type.name.equalsIgnoreCase(name) || type.name().equalsIgnoreCase(name))
				return type;
		}
		return null;
	}

	@Override
	public String toString() {
		return name;
	}
}
