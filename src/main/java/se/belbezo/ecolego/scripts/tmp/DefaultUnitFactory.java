/*
 * Creates a unit with the given name passed twice, no unit type and factor 1.0.
 */
package se.belbezo.ecolego.scripts.tmp;

import se.belbezo.ecolego.domain.ValidatableUnitFactory;
import se.belbezo.facilialib.domain.common.IUnit;

class DefaultUnitFactory extends ValidatableUnitFactory {
	public IUnit createUnit(String unitName) {
		return createUnit(unitName, unitName, IUnit.UnitType.None, 1.0);
	}
}
