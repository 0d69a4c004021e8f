/*
 * Wraps a javax.units Unit in a DefaultUnit carrying name, full name, type and multiplier. The
 * short constructor derives the multiplier from the Unit, for example 3600 for an hour measured in
 * seconds.
 */
package se.belbezo.ecolego.domain;

import javax.units.Unit;

import se.belbezo.facilialib.domain.common.DefaultUnit;
import se.belbezo.facilialib.domain.common.IUnit;

public class ValidatableUnit extends DefaultUnit {
	/**
	 * May be null: ValidatableUnitFactory passes null when a unit name cannot be parsed.
	 */
	Unit unit;
	
	public Unit getUnit() {
		return unit;
	}

	public ValidatableUnit(String name, Unit unit) {
		// Uses the name as the full name and the type None. A null unit throws
		// NullPointerException in getMultiplier.
		this( name, unit, name, IUnit.UnitType.None, getMultiplier(unit));
	}
	public ValidatableUnit(String name, Unit unit, String fullName, IUnit.UnitType type, double multiplier) {
		super(name, fullName, type, multiplier);
		this.unit = unit;
	}

	/**
	 * Returns the value of one of the given unit expressed in its system unit.
	 */
	public static double getMultiplier(Unit unit) {
        return unit.getConverterTo( unit.getSystemUnit()).convert( 1.0);
	}
}
