package se.belbezo.math.common;

/**
 * Category of a function of the expression language, as the function lists group them.
 */
public enum EFunctionType {
	ARITHMETIC("Arithmetic"),
	TRIGONOMETRIC("Trigonometric"),
	LOGICAL("Logical"),
	STATISTICAL("Statistical"),
	/** Takes no argument and is written without parentheses, e.g. pi or time. */
	CONSTANT("Constants"),
	INTERPOLATION("Interpolation"),
	USER_DEFINED("User defined"),
	/** Read from a function file. */
	IMPORTED("Imported");

	private final String label;

	private EFunctionType(final String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
