/*
 * Stand-in for the outside library javax.units (the JSR-108 units API), written for this project
 * from the way its code calls it. Not the library's own source.
 */
package javax.units;

/**
 * The SI base units and the derived SI units with their own symbols. All take SI prefixes except
 * kg (g does).
 */
public final class SI {

	public static final BaseUnit METER = new BaseUnit("m", true);
	public static final BaseUnit KILOGRAM = new BaseUnit("kg", false);
	public static final BaseUnit SECOND = new BaseUnit("s", true);
	public static final BaseUnit AMPERE = new BaseUnit("A", true);
	public static final BaseUnit KELVIN = new BaseUnit("K", true);
	public static final BaseUnit MOLE = new BaseUnit("mol", true);
	public static final BaseUnit CANDELA = new BaseUnit("cd", true);

	public static final Unit GRAM = define("g", 1e-3, KILOGRAM, true);
	public static final Unit HERTZ = define("Hz", 1, Unit.ONE.divide(SECOND), true);
	public static final Unit BECQUEREL = define("Bq", 1, Unit.ONE.divide(SECOND), true);
	public static final Unit NEWTON = define("N", 1, KILOGRAM.multiply(METER).divide(SECOND.pow(2)), true);
	public static final Unit PASCAL = define("Pa", 1, NEWTON.divide(METER.pow(2)), true);
	public static final Unit JOULE = define("J", 1, NEWTON.multiply(METER), true);
	public static final Unit WATT = define("W", 1, JOULE.divide(SECOND), true);
	public static final Unit GRAY = define("Gy", 1, JOULE.divide(KILOGRAM), true);
	public static final Unit SIEVERT = define("Sv", 1, JOULE.divide(KILOGRAM), true);

	private SI() {
	}

	/** Registers a named unit equal to multiplier times the definition. */
	static Unit define(String symbol, double multiplier, Unit definition, boolean prefixable) {
		Unit unit = new Unit.DerivedUnit(symbol, multiplier, definition, prefixable);
		Unit.SYMBOLS.put(symbol, unit);
		return unit;
	}
}
