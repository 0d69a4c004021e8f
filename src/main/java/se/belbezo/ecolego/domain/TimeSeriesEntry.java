package se.belbezo.ecolego.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.IVisitor;
import se.belbezo.facilialib.util.EventUtil;
import se.belbezo.math.common.PropertyInfo;

/**
 * An entry where values are assigned to several time points. The values must
 * be assigned in a {@link Map} where the keys are the time points and the
 * values the wanted values for the time point.
 */
public class TimeSeriesEntry extends ValueContainerEntry {

	/**
	 * Property name used in the change events fired by setLookupValues.
	 */
	public static final String PROPERTY_LOOKUP_VALUES = "lookupValues";

	public static final PropertyInfo<Map> LOOKUP_VALUES = new PropertyInfo<Map>( PROPERTY_LOOKUP_VALUES, EcolegoLabels.VALUES,
			Map.class,
			EcolegoLabels.VALUES );

	/**
	 * Values for time points. The key is the time point, value is the
	 * corresponding value.
	 */
	Map<Long, Double> values;

    @Override
    public boolean isEmpty() {
        // An entry counts as empty only when the inherited state is empty and it holds no time
        // points; a null map counts as no time points.
        return super.isEmpty() && ( values == null || values.size() == 0 );
    }	
	public TimeSeriesEntry() {
		// A TreeMap keeps time points in ascending order, so getTimePoints and getLookupValues
		// iterate chronologically.
		values = new TreeMap<Long, Double>();
	}

	public TimeSeriesEntry(List<Long> timePoints, List<Double> values) {
		this();
		setValues( timePoints, values );
	}

	public TimeSeriesEntry(IUnit unit) {
		this();
		setValueUnit( unit );
	}

	public TimeSeriesEntry(TimeSeriesEntry d) {
		super( d );
		if (d.values != null)
			setValues( new TreeMap<Long, Double>( d.values ) );
	}

	public TimeSeriesEntry(EntryLink resultLink) {
		// This constructor does not call this(), so values stays null until set. isEmpty,
		// getLookupValues, add and remove handle a null map.
		setLink( resultLink );
		setLinked( true );
	}

    @Override
	public TimeSeries getParent() {
		return (TimeSeries) super.getParent();
	}
	/**
	 * @param timePoints
	 *            Time points to lookup
	 * @return Values for time points (returned list has the same length as
	 *         parameter)
	 */
	public List<Double> getValues(List<Long> timePoints) {
		// A time point with no stored value gives null at the same position, so the result always
		// has the length of timePoints.
		List<Double> values = new ArrayList<Double>();
		for( int i = 0; i < timePoints.size(); i++ )
			values.add( this.values.get( timePoints.get( i ) ) );
		return values;
	}

	/**
	 * @return A map of time points with associated values
	 */
	public Map<Long, Double> getLookupValues() {
		if (values != null)
			return Collections.unmodifiableMap( values );
		// A null map is reported as an empty map so callers need no null check.
		return Collections.emptyMap();
	}

	public boolean contains(Double time) {
		return time.doubleValue() == time.longValue() && values.containsKey( time.longValue() );
	}
	public void add(Long timePoint, Double value) {
		// Works on a copy so the current map stays intact and setLookupValues can pass it as the
		// old value of the change event.
		Map<Long, Double> newValues;
		if (values != null)
			newValues = new TreeMap<Long, Double>( values );
		else
			newValues = new TreeMap<Long, Double>();
		newValues.put( timePoint, value );
		setLookupValues( newValues );
	}

	/**
	 * Removes a value for a specific time point.
	 * 
	 * @param timePoint
	 *            Time point to remove.
	 * @return The value for the specified time point which now have been removed
	 */
	public Double remove(Long timePoint) {
		Double old = null;
		// An unknown time point returns null and fires nothing; a time point stored with a null
		// value also returns null but is removed.
		if (values != null && values.containsKey( timePoint )) {
			old = values.get( timePoint );
			Map<Long, Double> newValues = new TreeMap<Long, Double>( values );
			newValues.remove( timePoint );
			setLookupValues( newValues );
		}
		return old;
	}

	/**
	 * Sets values.
	 * 
	 * @param timePoints
	 *            The time points
	 * @param values
	 *            Corresponding values
	 */
	public void setValues(List<Long> timePoints, List<Double> values) {
		Map<Long, Double> map = new TreeMap<Long, Double>();
		// Surplus elements of the longer list are ignored, and a repeated time point keeps its
		// last value: times [0, 10, 10] with values [1, 2, 3, 4] give {0=1, 10=3}.
		int n = Math.min( timePoints.size(), values.size() );
		for( int i = 0; i < n; i++ ) {
			Double value = values.get( i );
			map.put( timePoints.get( i ), value );
		}
		setValues( map );
	}

	/**
	 * @param map
	 *            Map with key=time; value=corresponding values
	 * @deprecated Use {@link #setLookupValues(Map)} Instead.
	 */
	@Deprecated
	public void setValues(Map<Long, Double> map) {
		setLookupValues( map );
	}
	/**
	 * Property Set Util for set of lookup values.
	 * 
	 * @param map
	 *            New values.
	 */
	public void setLookupValues(Map<Long, Double> map) {
		// Nothing is invalidated or fired unless hasChanged reports a difference.
		if (EventUtil.hasChanged( map, values )) {
			Map<Long, Double> old = values;
			// The entry keeps its own sorted copy, so later changes to the caller's map do not
			// affect it. The event still carries the caller's map, and null leaves values null.
			values = (map != null ? new TreeMap<Long, Double>( map ) : null);
			invalidate();
			firePropertyChange( PROPERTY_LOOKUP_VALUES, old, map );
		}
	}

	@Override
	public String toString() {
		return "";
	}
    @Override
    public void accept(IVisitor v) {
        v.visit(this);
    }
	@Override
	public void addNotify() {
	}

	@Override
	public void removeNotify() {
	}

	/**
	 * Will fetch the value corresponding to a time point.
	 * 
	 * @param timePoint
	 *            Time point to lookup.
	 * @return The value for the time point.
	 */
	public Double getLookupValue(Long timePoint) {
		// Requires a non-null map, so an entry created from a link must have values set first.
		return values.get( timePoint );
	}
	/**
	 * @return Time points (unmodifiable set)
	 */
	public Set<Long> getTimePoints() {
		// This class never changes the map in place; it replaces it. A set returned earlier keeps
		// the time points it had and does not show later add, remove or set calls.
		return Collections.unmodifiableSet( values.keySet() );
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
    @Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Map contents are part of the hash, matching the comparison in deepEquals.
		result = prime * result
		+ ( ( this.values == null ) ? 0 : this.values.hashCode() );
		return result;
	}

    @Override
	public boolean deepEquals(Object obj) {
		if (this == obj)
			return true;
		if (!super.deepEquals( obj ))
			return false;
		// The exact class must match, so a subclass instance never deep-equals a TimeSeriesEntry.
		if (getClass() != obj.getClass())
			return false;
		final TimeSeriesEntry other = (TimeSeriesEntry) obj;
		if (this.values == null) {
			if (other.values != null)
				return false;
		} else if (!this.values.equals( other.values ))
			return false;
		return true;
	}
}
