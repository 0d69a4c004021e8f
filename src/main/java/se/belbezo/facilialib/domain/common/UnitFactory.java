package se.belbezo.facilialib.domain.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates and keeps units by name. One factory is installed at a time; subclasses choose the
 * default units and how a unit is made from its name. Conversions go through the standard unit
 * of each kind (second for time).
 */
public class UnitFactory {

	private static UnitFactory instance;

	private final Map<String, IUnit> units = new LinkedHashMap<String, IUnit>();

	protected UnitFactory() {
		addDefaultUnits();
	}

	public static synchronized UnitFactory getInstance() {
		if (instance == null) {
			instance = new UnitFactory();
		}
		return instance;
	}

	/**
	 * Makes the given factory the one used by the static methods.
	 */
	public static synchronized void installFactory(UnitFactory factory) {
		instance = factory;
	}

	protected void addDefaultUnits() {
		addUnit(createUnit("unitless", "unitless", IUnit.UnitType.None, 1.0));
		addUnit(createUnit("s", "seconds", IUnit.UnitType.Time, 1.0));
		addUnit(createUnit("min", "minutes", IUnit.UnitType.Time, 60.0));
		addUnit(createUnit("h", "hours", IUnit.UnitType.Time, 3600.0));
		addUnit(createUnit("d", "days", IUnit.UnitType.Time, 86400.0));
		addUnit(createUnit("month", "months", IUnit.UnitType.Time, 365.25 * 86400.0 / 12.0));
		addUnit(createUnit("year", "years", IUnit.UnitType.Time, 365.25 * 86400.0));
		addUnit(createUnit("mol", "mole", IUnit.UnitType.Radiation, 6.02214076e23));
		addUnit(createUnit("Bq", "becquerel", IUnit.UnitType.Radiation, 1.0));
	}

	protected IUnit createUnit(String name, String fullName, IUnit.UnitType type, double multiplier) {
		return new DefaultUnit(name, fullName, type, multiplier);
	}

	/**
	 * Makes a unit that is not known yet from its name alone.
	 */
	public IUnit createUnit(String name) {
		return createUnit(name, name, IUnit.UnitType.None, 1.0);
	}

	protected void addUnit(IUnit unit) {
		units.put(unit.getName(), unit);
	}

	/**
	 * Maps another spelling of a unit symbol to the one used here; none by default.
	 */
	protected String unalias(String symbol) {
		return symbol;
	}

	/**
	 * @return all known units, in the order they were added
	 */
	public List<IUnit> getUnits() {
		return getUnits(null);
	}

	/**
	 * @return the known units of a kind, in the order they were added
	 */
	public synchronized List<IUnit> getUnits(IUnit.UnitType type) {
		List<IUnit> list = new ArrayList<IUnit>();
		for (IUnit u : units.values()) {
			if (type == null || u.getType() == type) {
				list.add(u);
			}
		}
		return list;
	}

	private synchronized IUnit lookup(String name) {
		IUnit u = units.get(name);
		if (u == null) {
			u = createUnit(name);
			addUnit(u);
		}
		return u;
	}

	private synchronized IUnit standard(String name, String fullName, IUnit.UnitType type, double multiplier) {
		IUnit u = units.get(name);
		if (u == null) {
			u = createUnit(name, fullName, type, multiplier);
			addUnit(u);
		}
		return u;
	}

	/**
	 * @return the unit with the name, created and kept when unknown; null for a null or empty
	 *         name
	 */
	public static IUnit getUnit(String name) {
		if (name == null || name.trim().length() == 0) {
			return null;
		}
		return getInstance().lookup(name.trim());
	}

	public static IUnit SECOND() {
		return getInstance().standard("s", "seconds", IUnit.UnitType.Time, 1.0);
	}

	public static IUnit MINUTE() {
		return getInstance().standard("min", "minutes", IUnit.UnitType.Time, 60.0);
	}

	public static IUnit HOUR() {
		return getInstance().standard("h", "hours", IUnit.UnitType.Time, 3600.0);
	}

	public static IUnit DAY() {
		return getInstance().standard("d", "days", IUnit.UnitType.Time, 86400.0);
	}

	public static IUnit MONTH() {
		return getInstance().standard("month", "months", IUnit.UnitType.Time, 365.25 * 86400.0 / 12.0);
	}

	public static IUnit YEAR() {
		return getInstance().standard("year", "years", IUnit.UnitType.Time, 365.25 * 86400.0);
	}

	public static IUnit MOLE() {
		return getInstance().standard("mol", "mole", IUnit.UnitType.Radiation, 6.02214076e23);
	}

	public static IUnit BQ() {
		return getInstance().standard("Bq", "becquerel", IUnit.UnitType.Radiation, 1.0);
	}

	/**
	 * Converts a value between two units of the same kind. A null unit counts as the standard
	 * unit.
	 */
	public static double convert(double value, IUnit from, IUnit to) {
		return convertFromStandard(convertToStandard(value, from), to);
	}

	public static double convertToStandard(double value, IUnit unit) {
		return unit == null ? value : value * unit.getMultiplier();
	}

	public static double convertFromStandard(double value, IUnit unit) {
		return unit == null ? value : value / unit.getMultiplier();
	}

	public static String createHTML(IUnit unit) {
		return createHTML(unit, true);
	}

	public static String createHTML(IUnit unit, boolean html) {
		return unit == null ? "" : createHTML(unit.getName(), html);
	}

	public static String createHTML(String name) {
		return createHTML(name, true);
	}

	/**
	 * Writes a unit name in HTML with its exponents raised: "m^2/s^-1" gives
	 * m<sup>2</sup>/s<sup>-1</sup>.
	 * 
	 * @param html whether the text is wrapped in html tags
	 */
	public static String createHTML(String name, boolean html) {
		if (name == null) {
			return "";
		}
		StringBuilder b = new StringBuilder();
		if (html) {
			b.append("<html>");
		}
		int n = name.length();
		for (int i = 0; i < n; i++) {
			char c = name.charAt(i);
			if (c == '^') {
				int j = i + 1;
				if (j < n && (name.charAt(j) == '-' || name.charAt(j) == '+')) {
					j++;
				}
				while (j < n && (Character.isDigit(name.charAt(j)) || name.charAt(j) == '.')) {
					j++;
				}
				b.append("<sup>").append(name, i + 1, j).append("</sup>");
				i = j - 1;
			} else if (c == '<') {
				b.append("&lt;");
			} else if (c == '>') {
				b.append("&gt;");
			} else if (c == '&') {
				b.append("&amp;");
			} else {
				b.append(c);
			}
		}
		if (html) {
			b.append("</html>");
		}
		return b.toString();
	}
}
