/*
 * Stand-in for the outside library javax.units (the JSR-108 units API), written for this project
 * from the way its code calls it. Not the library's own source.
 */
package javax.units;

import java.util.Collections;
import java.util.Map;

/**
 * A unit that is its own dimension (m, kg, s, ... or any symbol a program registers, such as a
 * quantity of its own).
 */
public class BaseUnit extends Unit.NamedUnit {

	BaseUnit(String symbol, boolean prefixable) {
		super(symbol, prefixable);
		SYMBOLS.put(symbol, this);
	}

	/**
	 * Returns the base unit with the given symbol, creating and registering it when the symbol is
	 * new.
	 * 
	 * @throws IllegalArgumentException if the symbol belongs to a unit that is not a base unit
	 */
	public static BaseUnit getInstance(String symbol) {
		synchronized (Unit.class) {
			loadStandard();
			Unit unit = SYMBOLS.get(symbol);
			if (unit == null) {
				return new BaseUnit(symbol, false);
			}
			if (!(unit instanceof BaseUnit)) {
				throw new IllegalArgumentException("Symbol " + symbol + " is already used by " + unit);
			}
			return (BaseUnit) unit;
		}
	}

	public String getSymbol() {
		return symbol;
	}

	@Override
	double factor() {
		return 1.0;
	}

	@Override
	Map<BaseUnit, Rational> dimension() {
		return Collections.singletonMap(this, Rational.ONE);
	}
}
