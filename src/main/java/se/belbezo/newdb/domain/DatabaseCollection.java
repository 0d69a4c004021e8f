/*
 * Holds the x and y number lists of a vector or lookup table, together with its type,
 * interpolation and cyclic flag. The lists are final and the getters hand them out directly, so
 * callers change a collection through them. Only the constructors set the type, and collections
 * built from plain values get id -1.
 */
package se.belbezo.newdb.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import se.belbezo.math.common.PropertyInfo;

/**
 * A value made of many numbers: a vector, or a lookup table of x and y values with its
 * interpolation and cyclic setting.
 */
@SuppressWarnings("serial")
public class DatabaseCollection implements Serializable {

	public static final PropertyInfo<Double> X_VALUE = new PropertyInfo<Double>("X", "X", Double.class, "X value of a lookup table");

	public static final PropertyInfo<Double> Y_VALUE = new PropertyInfo<Double>("Y", "Y", Double.class, "Y value of a lookup table");

	public static final PropertyInfo<Boolean> CYCLIC = new PropertyInfo<Boolean>("Cyclic", "Cyclic", Boolean.class, "Lookup table is cyclic");

	public static final PropertyInfo<String> INTERPOLATION = new PropertyInfo<String>("Interpolation", "Interpolation", String.class,
			"Interpolation of a lookup table");

	private int id;

	private final List<Double> xValues;

	private final List<Double> yValues;

	private DatabaseCollectionType type;

	private DatabaseInterpolationType interpolationType;

	private boolean cyclic;

	public DatabaseCollection(int id, List<Double> xValues, List<Double> yValues, DatabaseCollectionType type, DatabaseInterpolationType interpolationType,
			boolean cyclic) {
		this.id = id;
		this.xValues = xValues;
		this.yValues = yValues;
		this.type = type;
		this.interpolationType = interpolationType;
		this.cyclic = cyclic;
	}

	/**
	 * A vector of the given numbers.
	 */
	public DatabaseCollection(double[] values) {
		// A null array gives an empty vector; the y list is empty and the interpolation is null.
		this(-1, toList(values), new ArrayList<Double>(), DatabaseCollectionType.VECTOR, null, false);
	}

	/**
	 * Wraps a distribution argument: a double array or a collection of numbers becomes a vector, a
	 * DatabaseCollection is copied.
	 */
	public DatabaseCollection(Object value) {
		// Starts as an empty vector with id -1 and then fills it. The DatabaseCollection test
		// comes first, and that collection's values are copied into fresh lists, so the two
		// collections share no list. Any other type, null included, leaves the vector empty.
		this(-1, new ArrayList<Double>(), new ArrayList<Double>(), DatabaseCollectionType.VECTOR, null, false);
		if (value instanceof DatabaseCollection) {
			DatabaseCollection c = (DatabaseCollection) value;
			xValues.addAll(c.xValues);
			yValues.addAll(c.yValues);
			type = c.type;
			interpolationType = c.interpolationType;
			cyclic = c.cyclic;
		} else if (value instanceof double[]) {
			xValues.addAll(toList((double[]) value));
		} else if (value instanceof Iterable) {
			// Every element must be a Number, or the cast throws ClassCastException and
			// construction fails.
			for (Object o : (Iterable<?>) value)
				xValues.add(((Number) o).doubleValue());
		} else if (value instanceof Number) {
			xValues.add(((Number) value).doubleValue());
		}
	}

	private static List<Double> toList(double[] values) {
		List<Double> list = new ArrayList<Double>();
		if (values != null) {
			for (double v : values)
				list.add(v);
		}
		return list;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public List<Double> getXValues() {
		return xValues;
	}

	public List<Double> getYValues() {
		return yValues;
	}

	public DatabaseCollectionType getType() {
		return type;
	}

	public DatabaseInterpolationType getInterpolationType() {
		return interpolationType;
	}

	public void setInterpolationType(DatabaseInterpolationType interpolationType) {
		this.interpolationType = interpolationType;
	}

	public boolean isCyclic() {
		return cyclic;
	}

	public void setCyclic(Boolean cyclic) {
		// Null counts as false, so a null argument never has to be unboxed into the primitive
		// field.
		this.cyclic = Boolean.TRUE.equals(cyclic);
	}

	@Override
	public String toString() {
		// A MAP prints as its x list, an arrow and its y list, e.g. [1.0, 2.0] -> [5.0, 7.0]; a
		// vector prints only the x list.
		return type == DatabaseCollectionType.MAP ? xValues + " -> " + yValues : String.valueOf(xValues);
	}
}
