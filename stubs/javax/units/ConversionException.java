/*
 * Stand-in for the outside library javax.units (the JSR-108 units API), written for this project
 * from the way its code calls it. Not the library's own source.
 */
package javax.units;

/**
 * Thrown when a unit cannot be converted to another, because their dimensions differ.
 */
public class ConversionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ConversionException(String message) {
		super(message);
	}
}
