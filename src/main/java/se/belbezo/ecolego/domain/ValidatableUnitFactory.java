/*
 * Builds the default units and turns unit names into ValidatableUnits backed by javax.units Units.
 * The "units.classic" preference chooses between two sets: fixed multipliers with Units parsed
 * from the names, or library constants with multipliers found by converting one unit. Parsing a
 * name strips its dots, registers each unknown letter run as a new base unit, then parses the
 * dot-free name. If parsing fails, the result holds a null Unit. getUnits returns the superclass
 * list sorted by DomainUtil.UNIT_COMPARATOR.
 */
package se.belbezo.ecolego.domain;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.units.BaseUnit;
import javax.units.NonSI;
import javax.units.SI;
import javax.units.Unit;
import javax.units.UnitFormat;

import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.resources.Resources;

public class ValidatableUnitFactory extends UnitFactory {

	protected void addDefaultUnits() {
		// Classic multipliers are fixed seconds (3600, 86400, and 365.25 days for a year) plus
		// 6.02e23 for mol. Each name still goes through the parsing createUnit.
		if (Resources.getBooleanPreference("units.classic", false)) {
			addUnit(createUnit("unitless", Labels.UNITLESS, IUnit.UnitType.None, 1.0));
			addUnit(createUnit("s", Labels.SECONDS, IUnit.UnitType.Time, 1.0));
			addUnit(createUnit("h", Labels.HOURS, IUnit.UnitType.Time,
			        3600.0));
			addUnit(createUnit("d", Labels.DAYS, IUnit.UnitType.Time,
			        86400.0));
			addUnit(createUnit("year", Labels.YEARS, IUnit.UnitType.Time,
			        365.25 * 86400.0));
			addUnit(createUnit("mol", Labels.MOLE_UNIT, IUnit.UnitType.Radiation,
			        6.02e23));
			addUnit(createUnit("Bq", Labels.BECQUEREL_UNIT,
			        IUnit.UnitType.Radiation, 1.0));
		} else {
			// Each multiplier comes from converting one of the constant into seconds, so
			// NonSI.HOUR gives 3600. mol is converted to NonSI.ATOM instead and gives the number
			// of atoms in one mole.
			addUnit(createUnit("unitless", Unit.ONE, Labels.UNITLESS, IUnit.UnitType.None, 1.0));
			addUnit(createUnit("s", SI.SECOND, Labels.SECONDS, IUnit.UnitType.Time, 1.0));
			addUnit(createUnit("h", NonSI.HOUR, Labels.HOURS, IUnit.UnitType.Time, NonSI.HOUR.getConverterTo(SI.SECOND).convert(1)));
			addUnit(createUnit("d", NonSI.DAY, Labels.DAYS, IUnit.UnitType.Time, NonSI.DAY.getConverterTo(SI.SECOND).convert(1)));
			addUnit(createUnit("year", NonSI.YEAR, Labels.YEARS, IUnit.UnitType.Time, (NonSI.YEAR.getConverterTo(SI.SECOND).convert(1))));
			addUnit(createUnit("mol", SI.MOLE, Labels.MOLE_UNIT, IUnit.UnitType.Radiation, SI.MOLE.getConverterTo(NonSI.ATOM).convert(1)));
			addUnit(createUnit("Bq", SI.BECQUEREL, Labels.BECQUEREL_UNIT, IUnit.UnitType.Radiation, 1.0));
		}
	}

	/**
	 * Base units are registered before parseUnit runs so that the parser can resolve them. For
	 * example, "day*kg.Mole/Mole.dw^2" becomes "day*kgMole/Moledw^2", whose letter runs are "day",
	 * "kgMole" and "Moledw". The tokens are unaliased for the lookup, but the string that is
	 * parsed is the dot-free name as it stands.
	 */
	protected IUnit createUnit(final String unitName, final String fullName,
            final IUnit.UnitType type, final double multiplier) {
	    final String unitNameNoDots = removeDots(unitName);
		List<String> baseUnits = getUnitTokens(unitNameNoDots); 
		for( String baseUnit: baseUnits) {
		    if (Unit.searchSymbol(baseUnit) == null) {
		        // Creates the unknown symbol as a base unit
		        BaseUnit.getInstance(baseUnit);
		    }
		}
		Unit unit = null;
		try {
			unit = UnitFormat.getInstance().parseUnit(unitNameNoDots);
		} catch (ParseException e) {
			// unit stays null if the name cannot be parsed
		}
		// The name keeps its dots here and becomes the unit's name, and a null Unit is accepted.
		return createUnit( unitName, unit, fullName, type, multiplier);
    }

	/**
	 * Alternates between skipping non-letters and collecting a run of letters, so digits and
	 * operators separate tokens. Character.isLetter also accepts non-ASCII letters. An empty name
	 * gives an empty list.
	 */
	private List<String> getUnitTokens(final String unitName) {
		List<String> baseUnits = new ArrayList<String>();
		int n = unitName.length();
		int c = 0;
		while( c < n) {
			// Skip non-letters
			while( c < n && !Character.isLetter( unitName.charAt(c))) {
				c++;
			}
			int start = c;
			while( c < n && Character.isLetter( unitName.charAt(c))) {
				c++;				
			}
		    // start equals c only when the name ends in non-letters, which keeps an empty token
		    // out.
		    if (start != c) {
			    // A run of letters is taken as the symbol for a base unit.
		        baseUnits.add( unalias( unitName.substring( start, c)));
		    }
		}
		return baseUnits;
	}

	private ValidatableUnit createUnit(String unitName, Unit unit,
            String fullName, IUnit.UnitType type, double multiplier) {
        return new ValidatableUnit(unitName, unit, fullName, type,
	            multiplier);
	}

	/**
	 * Drops every '.' and keeps all other characters in order.
	 */
	private String removeDots(final String unitName) {
		StringBuilder buffer = new StringBuilder();
		for( int i = 0; i < unitName.length(); i++) {
		    if ( unitName.charAt(i) != '.') {
		        buffer.append( unitName.charAt(i));
		    }
		}
		return buffer.toString();
    }
	public List<IUnit> getUnits(final IUnit.UnitType unitType) {
	    List<IUnit> units = super.getUnits( unitType);
	    // The list is sorted in place before it is returned.
	    Collections.sort( units, DomainUtil.UNIT_COMPARATOR);
	    return units;
	}
    
	public static void main(String[] args) {
		// The factory must be installed before the static getUnit so that the lookup uses it.
		UnitFactory.installFactory(new ValidatableUnitFactory());
		IUnit unit = getUnit( "day*kg.Mole/Mole.dw^2");
		System.out.println(unit);
	}
}
