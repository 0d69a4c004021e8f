package se.belbezo.facilialib.domain.common;

/**
 * A unit of measure with its factor to the standard unit of its kind.
 */
public interface IUnit {

	enum UnitType {
		None, Time, Radiation
	}

	/**
	 * @return the short name, as written in expressions (for example "year" or "Bq/kg")
	 */
	String getName();

	String getFullName();

	UnitType getType();

	/**
	 * @return the value of one of this unit in the standard unit
	 */
	double getMultiplier();
}
