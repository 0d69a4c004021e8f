/*
 * Stand-in for the outside library javax.units (the JSR-108 units API), written for this project
 * from the way its code calls it. Not the library's own source.
 */
package javax.units;

/**
 * Units outside the SI that are in common use: time units, litre, tonne, curie and atom (one
 * entity; a mole holds Avogadro's number of them).
 */
public final class NonSI {

	public static final Unit MINUTE = SI.define("min", 60, SI.SECOND, false);
	public static final Unit HOUR = SI.define("h", 3600, SI.SECOND, false);
	public static final Unit DAY = SI.define("d", 86400, SI.SECOND, false);
	public static final Unit WEEK = SI.define("week", 7 * 86400, SI.SECOND, false);
	/** The Julian year, 365.25 days. */
	public static final Unit YEAR = SI.define("year", 365.25 * 86400, SI.SECOND, false);
	public static final Unit LITER = SI.define("l", 1e-3, SI.METER.pow(3), true);
	public static final Unit TON = SI.define("t", 1e3, SI.KILOGRAM, false);
	public static final Unit CURIE = SI.define("Ci", 3.7e10, SI.BECQUEREL, true);
	public static final Unit ATOM = SI.define("atom", 1 / 6.02214076e23, SI.MOLE, false);

	private NonSI() {
	}
}
