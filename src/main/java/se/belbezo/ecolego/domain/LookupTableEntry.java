/*
 * Holds one lookup-table entry as a map from time point to value, kept as a TreeMap. Every setter
 * here copies input into a fresh TreeMap, so time points iterate in ascending order. The mutators
 * add, remove and setLookupValues mark the entry invalid and fire property-change events, while
 * readers get the map only through a read-only view. Because the linked-entry constructor leaves
 * the map null, every reader except getValues returns an empty or null result instead of failing.
 */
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
import se.belbezo.facilialib.domain.common.Pair;
import se.belbezo.facilialib.util.EventUtil;
import se.belbezo.math.common.PropertyInfo;

/**
 * Class describing an entry in a {@link LookupTable}.
 * 
 */
public class LookupTableEntry extends ValueContainerEntry {
                
        public static final String PROPERTY_LOOKUP_VALUES = "lookupValues";
        public static final String PROPERTY_LOOKUP_VALUE = "lookupValue";
        /**
         * Describes the whole map as one property; LOOKUP_VALUE describes a single time/value
         * pair, which is what add and remove report.
         */
        public static final PropertyInfo<Map> LOOKUP_VALUES = new PropertyInfo<Map>(PROPERTY_LOOKUP_VALUES, EcolegoLabels.VALUES, Map.class, EcolegoLabels.VALUES);
        public static final PropertyInfo<Pair> LOOKUP_VALUE = new PropertyInfo<Pair>(PROPERTY_LOOKUP_VALUE, EcolegoLabels.VALUE, Pair.class, EcolegoLabels.VALUE);
        
        /**
         * Package-private; each setter stores a TreeMap copy here or null, so keys stay sorted by
         * time.
         */
        Map<Double,Double> values;
        
        @Override
        public boolean isEmpty() {
                // An entry counts as empty only when the base entry is empty and there is no map
                // or the map holds no pairs.
                return super.isEmpty()
                                        && (values == null || values.size() == 0);
        }

        /**
         * Creates an empty entry.
         */
        public LookupTableEntry() {
                super();
                values = new TreeMap<Double,Double>();
        }
        
        /**
         * Pairs the two lists by position through setValues, e.g. times [0, 1, 2] with values [5,
         * 6] gives {0=5, 1=6}.
         */
        public LookupTableEntry(List<Double> timePoints, List<Double> values) {
                this();
                setValues(timePoints, values);
        }

        /**
         * Creates an empty entry.
         * 
         * @param unit unit to use for the entry.
         */
        public LookupTableEntry(IUnit unit) {
                this();
                setValueUnit(unit);
        }

        /**
         * Creates a copy of the passed lookup table entry.
         * 
         * @param other the lookup table entry to copy.
         */
        public LookupTableEntry(LookupTableEntry other) {
                super(other);
                if (other.values != null) {
                        // The map is copied so the two entries never share one map; when the
                        // source has no map, this one stays null.
                        setValues(new TreeMap<Double,Double>(other.values));
                }
        }        
        
        /**
         * Creates a new entry that is linked to the specified result entry.
         * 
         * @param resultLink entry to link this entry to.
         */
        public LookupTableEntry(EntryLink resultLink) {
                // This path does not call this(), so values stays null. The methods here check
                // for null before using it, except getValues.
                super();
                setLink(resultLink);
                setLinked(true);
        }

        @Override
        public LookupTable getParent() {
                return (LookupTable) super.getParent();
        }
        
        /**
         * Gets the values for the specified time points.
         * 
         * @param timePoints the time points to get values for.
         * @return the values of the entry.
         */
        public List<Double> getValues(List<Double> timePoints) {
                // Looks up each time point by exact key, so the result has the same length and
                // order as timePoints, with null wherever a time point has no pair.
                List<Double> values = new ArrayList<Double>();
                for (int i=0; i < timePoints.size(); i++) {
                        values.add(this.values.get(timePoints.get(i)));
                }
                return values;
        }
        
        /**
         * Get the values mapped to the time points of this lookup-table.
         * 
         * @return the values mapped to the time points of this lookup-table.
         */
        public Map<Double,Double> getLookupValues() {
                if (values != null) {
                        // A view rather than a copy: later add or remove calls show through it,
                        // but callers cannot change the map.
                        return Collections.unmodifiableMap(values);
                }
                return Collections.emptyMap();
        }

        public boolean contains(Double time) {
                return values != null && values.containsKey(time);
        }

        public void add(Double timePoint, Double value) {
                // Does nothing when the map is null, as for a linked entry.
                if (values != null) {
                        // The old pair carries null as its value when the time point was not yet
                        // present.
                        Pair<Double> old = new Pair<Double>(timePoint, values.get(timePoint));
                        Pair<Double> newValue = new Pair<Double>(timePoint, value);
                        // Only a real change stores the value, invalidates and fires, so repeating
                        // an identical add sends no event.
                        if (EventUtil.hasChanged(old, newValue)) {
                                values.put(timePoint, value);
                                invalidate();
                                firePropertyChange(PROPERTY_LOOKUP_VALUE, old, newValue);
                        }
                }
        }


        public Double remove(Double timePoint) {
                Double old = null;
                // Returns null and fires nothing when the time point is absent or there is no map.
                if (values != null && values.containsKey(timePoint)) {
                        old = values.get(timePoint);
                        values.remove(timePoint);
                        Pair<Double> oldValue = new Pair<Double>(timePoint, old);
                        // The event reports removal as a pair whose new value is null.
                        Pair<Double> newValue = new Pair<Double>(timePoint, null);
                        invalidate();
                        firePropertyChange(PROPERTY_LOOKUP_VALUE, oldValue, newValue);
                }
                return old;
        }
        
        /**
         * Time points without a matching value are dropped and extra values are ignored; a
         * repeated time point keeps the value of its last occurrence, e.g. times [1, 1] with
         * values [3, 4] gives {1=4}.
         */
        public void setValues(List<Double> timePoints, List<Double> values) {
                        Map<Double,Double> map = new TreeMap<Double,Double>();
                        for (int i=0; i < timePoints.size(); i++) {
                                if (values.size() > i) {
                                        Double value = values.get(i);
                                        map.put(timePoints.get(i), value);
                                }
                        }
                        setValues(map);
        }

        @Deprecated
        public void setValues(Map<Double,Double> values) {
                // Kept only as a delegate; the work is done in setLookupValues.
                setLookupValues(values);
        }
        
        public void setLookupValues(Map<Double,Double> values) {
                // Skips storing and firing when EventUtil.hasChanged finds the new map equal to
                // the current one.
                if (EventUtil.hasChanged(values, this.values)) {
                        Map<Double,Double> old = this.values;
                        // Stores a TreeMap copy so later edits to the caller's map do not reach
                        // this entry; null clears the map.
                        this.values = values != null ? new TreeMap<Double,Double>(values) : null;
                        invalidate();
                        // The event carries the caller's map as the new value, not the stored
                        // copy.
                        firePropertyChange(PROPERTY_LOOKUP_VALUES, old, values);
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
                // Do nothing
                
        }

        @Override
        public void removeNotify() {
                // Do nothing
                
        }
        
        /**
         * Exact-key lookup; returns null when the time point is absent or the map is null.
         */
        public Double getLookupValue(Double timePoint) {
                return values != null ? values.get(timePoint) : null;
        }
        
        public Set<Double> getTimePoints() {
                        // Goes through getLookupValues, so the set is empty when there is no map
                        // and cannot be used to change the map.
                        return getLookupValues().keySet();
        }

        @Override
        public int hashCode() {
                final int prime = 31;
                int result = super.hashCode();
                // Mixes the map's hash into the base hash with factor 31, using the same map that
                // deepEquals compares.
                result = prime * result + ((values == null) ? 0 : values.hashCode());
                return result;
        }

        @Override
        public boolean deepEquals(Object obj) {
                if (this == obj)
                        return true;
                if (!super.deepEquals(obj))
                        return false;
                // Requires the exact same class, so an instance of a subclass never equals a plain
                // entry.
                if (getClass() != obj.getClass())
                        return false;
                LookupTableEntry other = (LookupTableEntry) obj;
                // Two null maps count as equal; otherwise the maps must hold the same time/value
                // pairs.
                if (values == null) {
                        if (other.values != null)
                                return false;
                } else if (!values.equals(other.values))
                        return false;
                return true;
        }


}
