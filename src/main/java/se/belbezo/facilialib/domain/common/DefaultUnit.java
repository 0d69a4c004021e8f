/*
 * Holds a unit's short name, full name, type and multiplier, all fixed when it is built. Equality,
 * hashing, ordering and text all rest on the short name alone.
 */
package se.belbezo.facilialib.domain.common;

/**
 * A unit given by name. Units with the same name are equal.
 */
public class DefaultUnit implements IUnit, Comparable<IUnit> {

	private final String name;
	private final String fullName;
	private final UnitType type;
	private final double multiplier;

	public DefaultUnit(String name) {
		// A unit given only by name uses that name as its full name, has no type and a multiplier
		// of 1.
		this(name, name, UnitType.None, 1.0);
	}

	public DefaultUnit(String name, String fullName, UnitType type, double multiplier) {
		this.name = name;
		this.fullName = fullName;
		this.type = type;
		this.multiplier = multiplier;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getFullName() {
		return fullName;
	}

	@Override
	public UnitType getType() {
		return type;
	}

	@Override
	public double getMultiplier() {
		return multiplier;
	}

	@Override
	public int compareTo(IUnit o) {
		// String.valueOf turns a null name into "null", so a unit without a name sorts as that
		// text instead of throwing.
		return String.valueOf(name).compareTo(String.valueOf(o.getName()));
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Any IUnit with the same name is equal, whatever its type or multiplier.
		if (!(obj instanceof IUnit)) {
			return false;
		}
		String other = ((IUnit) obj).getName();
		return name == null ? other == null : name.equals(other);
	}

	@Override
	public String toString() {
		return name;
	}
}
