/*
 * Stand-in for the outside library javax.units (the JSR-108 units API), written for this project
 * from the way its code calls it. Not the library's own source.
 */
package javax.units;

/**
 * Converts values from one unit to another (a scale factor: the units here have no offsets).
 */
public class Converter {
	private final double factor;

	Converter(double factor) {
		this.factor = factor;
	}

	public double convert(double x) {
		return x * factor;
	}
}
