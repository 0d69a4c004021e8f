/*
 * Reads and writes named properties of the entries held by EntryDataObjects through reflection and
 * caches the lookups. getValue and getProperty resolve a PropertyValueMapper for a pair of object
 * class and property name, and build it with createMapper on a miss. setProperty does the same for
 * setter Methods keyed by entry class, and getPropertyKeys caches the PropertyInfo constants of
 * each class. The methods that touch these maps are synchronized or run only from synchronized
 * methods, because they share one mutable lookup Key. The typed getters at the end each pass a
 * fixed property name to getValue and cast the result.
 */
package se.belbezo.ecolego.domain.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.DelayEntry;
import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.DiscreteEventEntry;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.LookupTableEntry;
import se.belbezo.ecolego.domain.PDF;
import se.belbezo.ecolego.domain.RecorderEntry;
import se.belbezo.ecolego.domain.ResultLink;
import se.belbezo.ecolego.domain.Snapshot;
import se.belbezo.ecolego.domain.TimePoint;
import se.belbezo.ecolego.domain.TimeSeries;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.facilialib.domain.time.TimePointValue;
import se.belbezo.ecolego.ui.component.valuecontainer.DefaultCounter;
import se.belbezo.ecolego.ui.component.valuecontainer.IValueMapper;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.parser.UnidentifiedInventory;
import se.belbezo.facilialib.util.ArrayUtil;
import se.belbezo.facilialib.util.CacheUtil;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.math.common.PropertyInfo;

public class PropertyHelper {

    /**
     * Getter mappers keyed by the EntryDataObject class, not the entry class, and by property
     * name; a stored value is null when no getter was found.
     */
    private static Map<Key, PropertyValueMapper> mappers = new HashMap<Key, PropertyValueMapper>();
    /**
     * Setter methods keyed by the entry's own class and property key; only setProperty fills this
     * map.
     */
    private static Map<Key, Method> setters = new HashMap<Key, Method>();
    private static DefaultCounter counter = new DefaultCounter();
    /**
     * Reused probe key that is overwritten before each map lookup, so a cache hit allocates
     * nothing. Because it is shared, it may only be used while the class lock is held, and it is
     * never stored in a map.
     */
    private static Key lookup = new Key(null, null);
    private static Map<Class<?>, Set<PropertyInfo<?>>> propertyKeys = new HashMap<Class<?>, Set<PropertyInfo<?>>>();

    /**
     * Selects the entry by indices, except that an object with exactly one value and a non-null
     * get() is read with no indices, so the caller's indices are dropped for single-valued
     * objects. The read goes through the shared counter with the cached mapper.
     */
    public static synchronized Object getValue(String property, EntryDataObject<?> edo, Object... indices) {
        lookup.set(edo.getClass(), property);
        PropertyValueMapper mapper = mappers.get(lookup);
        if (mapper == null) {
            mapper = createMapper(property, edo);
        }
        if (edo.getValues().size() == 1 && edo.get() != null) {
            return counter.getValue(mapper, edo, ArrayUtil.EMPTY_OBJECT_ARRAY);
        }
        return counter.getValue(mapper, edo, indices);
    }

    /**
     * Uses the same mapper cache as getValue, keyed by the entry's parent class, but reads the
     * given entry directly instead of selecting one by indices; the result is cast to T without a
     * check.
     */
    public static synchronized <T> T getProperty(PropertyInfo<T> info, ValueContainerEntry entry) {
        lookup.set(entry.getParent().getClass(), info.getKey());
        PropertyValueMapper mapper = mappers.get(lookup);
        if (mapper == null) {
            mapper = createMapper(info.getKey(), entry.getParent());
        }
        return (T) mapper.getProperty(entry);
    }

    /**
     * A null result becomes false.
     */
    public static Boolean getBoolean(String property, EntryDataObject<?> edo, Object... indices) {
        Boolean value = (Boolean) getValue(property, edo, indices);
        return value != null ? value : false;
    }

    /**
     * Sets the probe fields directly; the cache entry gets a new Key copy because lookup is
     * overwritten by the next call.
     */
    public static synchronized <T> void setProperty(ValueContainerEntry entry, PropertyInfo<T> info, T value) {
        lookup.clazz = entry.getClass();
        lookup.property = info.getKey();
        Method method = setters.get(lookup);
        if (method == null) {
            method = Util.getSetMethod(info, lookup.clazz);
            setters.put(new Key(lookup.clazz, lookup.property), method);
        }
        // Any reflection failure, including a value of the wrong type, is rethrown as
        // IllegalArgumentException with a message that names only the property key.
        try {
            method.invoke(entry, value);
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to set property " + info.getKey());
        }
    }

    private static PropertyValueMapper createMapper(String property, EntryDataObject<?> edo) {
        // A new default entry supplies the concrete entry class for the getter lookup, whatever
        // entries the object currently holds.
        ValueContainerEntry entry = edo.createDefaultEntry();
        Method method = Util.getGetMethod(property, entry.getClass());
        PropertyValueMapper mapper = null;
        if (method != null) {
            mapper = new PropertyValueMapper(method);
        }
        // Stored under a new Key, not the shared probe; the mapper is null when the entry class
        // has no getter for the property.
        mappers.put(new Key(edo.getClass(), property), mapper);
        return mapper;
    }

    public static Set<PropertyInfo<?>> getPropertyInfos(Object o) {
        Class<?> clazz = o.getClass();
        return getPropertyKeys(clazz);
    }
    
    /**
     * Collects the public fields, including inherited ones, whose declared type is exactly
     * PropertyInfo, and reads each one as a static field. The empty catch skips any field that
     * cannot be read that way. LookupTableEntry.LOOKUP_VALUE is left out by identity. The set is
     * built once per class, and the cached instance itself is returned to every caller.
     */
    public static synchronized Set<PropertyInfo<?>> getPropertyKeys(Class<?> clazz) {
        Set<PropertyInfo<?>> keys = propertyKeys.get(clazz);
        if (keys == null) {
            keys = new HashSet<PropertyInfo<?>>();
            Field [] fields = clazz.getFields();
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    if (field.getType().equals(PropertyInfo.class)) {
                        PropertyInfo<?> info = (PropertyInfo<?>)field.get(null);
                        if (info != LookupTableEntry.LOOKUP_VALUE) {
                            keys.add(info);
                        }
                    }
                } catch (Exception e) {}
            }
            propertyKeys.put(clazz, keys);
        }
        return keys;
    }

    /**
     * Map key made of a class, compared by identity, and a property name. The probe instance
     * starts with nulls and is hashed only after set fills both fields.
     */
    private static class Key {
        private Class<?> clazz;
        private String property;

        public Key(Class<?> clazz, String property) {
            set(clazz, property);
        }

        public void set(Class<?> clazz, String property) {
            this.clazz = clazz;
            this.property = property;
        }

        /**
         * Combines both hashes with XOR, which is consistent with equals.
         */
        public int hashCode() {
            return clazz.hashCode() ^ property.hashCode();
        }

        public boolean equals(Object o) {
            Key key = (Key) o;
            return clazz == key.clazz && property.equals(key.property);
        }
    }

    /**
     * Wraps one getter Method and adapts it to IValueMapper so the counter can read values from an
     * EntryDataObject.
     */
    public static class PropertyValueMapper implements IValueMapper<EntryDataObject<?>> {

        private final Method method;

        public PropertyValueMapper(Method method) {
            this.method = method;
        }
        @Override
        public final Object getValue(EntryDataObject<?> edo, Object ... indices) {
            // Picks the entry addressed by the indices, then reads it with the getter.
            ValueContainerEntry entry = edo.get(indices);
            return getProperty(entry);
        }

        /**
         * A null entry gives null. Reflection exceptions are printed and also give null, so
         * callers cannot tell a failed read from a null property.
         */
        public final Object getProperty(ValueContainerEntry entry) {
            if (entry != null) {
                try {
                    return method.invoke(entry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    //Common utils for data objects

    public static Equation getEquation(EntryDataObject<?> o, Object ... indices) {
        return (Equation) getValue("equation", o, indices);
    }

    public static Equation getTransferEquation(Transfer o, Object ... indices) {
        return (Equation) getValue("transferEquation", o, indices);
    }

    public static Equation getTransferEvent(Transfer o, Object ... indices) {
        return (Equation) getValue("transferEvent", o, indices);
    }

    /**
     * Unlike getNonNegative, this getter and isLinked cast straight to Boolean and can return
     * null.
     */
    public static Boolean isMultiplyWithDonor(Transfer o, Object ... indices) {
        return (Boolean) getValue("multiplyWithDonor", o, indices);
    }

    public static String getAuthor(EntryDataObject<?> edo, Object ... indices) {
        return (String) getValue("valueAuthor", edo, indices);
    }

    public static String getReference(EntryDataObject<?> edo, Object ... indices) {
        return (String) getValue("reference", edo, indices);
    }

    public static ResultLink getLink(EntryDataObject<?> edo, Object ... indices) {
        return (ResultLink) getValue("link", edo, indices);
    }

    public static Boolean isLinked(EntryDataObject<?> edo, Object ... indices) {
        return (Boolean) getValue("linked", edo, indices);
    }

    public static String getComment(EntryDataObject<?> edo, Object ... indices) {
        return (String) getValue("valueComment", edo, indices);
    }

    public static Equation getInitialCondition(Compartment o, Object ... indices) {
        return  (Equation) getValue("initialCondition", o, indices);
    }

    public static Equation getDifferentialEquation(Compartment o, Object ... indices) {
        return  (Equation) getValue("differentialEquation", o, indices);
    }

    public static Double getLowerSaturation(Compartment o, Object ... indices) {
        return  (Double) getValue("lowerSaturation", o, indices);
    }

    public static Double getAbsTol(Compartment o, Object ... indices) {
        return  (Double) getValue("absTol", o, indices);
    }

    /**
     * Goes through getBoolean, so a missing value reads as false.
     */
    public static Boolean getNonNegative(Compartment o, Object ... indices) {
        return  getBoolean("nonNegative", o, indices);
    }

    /**
     * Overload for positional indices: it converts the ints with o.getNames and passes the
     * resulting array to the Object... overload.
     */
    public static Double getAbsTol(Compartment o, int ... indices) {
    	Object [] names = o.getNames(indices);
        return  getAbsTol(o, names);
    }

    public static Double getUpperSaturation(Compartment o, Object ... indices) {
        return  (Double) getValue("upperSaturation", o, indices);
    }

    /**
     * Returns the referenced object only when the equation is exactly one token whose
     * InventoryReference points at an EntryDataObject. Every other case gives null, including a
     * null argument or a missing entry or equation.
     */
    public static EntryDataObject<?> getTarget(IndexOperation io) {
        if (io != null) {
            ExpressionEntry entry = io.get();
            if (entry != null) {
                Equation equation = entry.getEquation();
                if (equation != null) {
                    List<?> tokens = equation.getTokens();
                    if (tokens != null && tokens.size() == 1) {
                        InventoryReference ref = (InventoryReference) tokens.get(0);
                        if (ref.getInventory() instanceof EntryDataObject<?>) {
                            return (EntryDataObject<?>) ((InventoryReference) tokens.get(0)).getInventory();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads tokens 0, 2, 4 and so on as InventoryReferences, skips the odd positions, and drops
     * references to an UnidentifiedInventory. When the chain to the tokens breaks or the list is
     * empty, targets stays null and is handed to CacheUtil.guaranteeNotNull.
     */
    public static List<EntryDataObject<?>> getTargets(Aggregate io) {
        List<EntryDataObject<?>> targets = null;
        if (io != null) {
            ExpressionEntry entry = io.get();
            if (entry != null) {
                Equation equation = entry.getEquation();
                if (equation != null) {
                    List<?> tokens = equation.getTokens();
                    if (!CollectionUtil.isEmpty(tokens)) {
                        targets = new ArrayList<EntryDataObject<?>>();
                        for (int i = 0; i < tokens.size(); i += 2) {
                            InventoryReference ref = (InventoryReference) tokens.get(i);
                            if (!(ref.getInventory() instanceof UnidentifiedInventory)) {
                                targets.add((EntryDataObject<?>) ref.getInventory());
                            }
                        }
                    }
                }
            }
        }
        return CacheUtil.guaranteeNotNull(targets);
    }

    /**
     * Uses the same single-token rule as getTarget(IndexOperation), but reads the equation through
     * getValue, so the indices select the entry.
     */
    public static EntryDataObject<?> getSelectedObject(GeneralVariable io, Object ... indices) {
        Equation e = (Equation) getValue("equation", io, indices);
        if (e != null) {
            List<?> tokens = e.getTokens();
            if (tokens != null && tokens.size() == 1) {
                InventoryReference ref = (InventoryReference) tokens.get(0);
                if (ref.getInventory() instanceof EntryDataObject<?>) {
                    return (EntryDataObject<?>) ref.getInventory();
                }
            }
        }
        return null;
    }

    /**
     * Scans all target tokens and returns the first one that references a Compartment, so extra
     * tokens are allowed, unlike in the single-token getters; o must be non-null.
     */
    public static Compartment getTarget(Delay o) {

        DelayEntry entry = o.get();
        if (entry != null && entry.getTarget() != null) {
            Equation target = entry.getTarget();
            if (target.getTokens() != null) {
                for (Object token : target.getTokens()) {
                    if (token instanceof InventoryReference && ((InventoryReference) token).getInventory() instanceof Compartment) {
                        return (Compartment)((InventoryReference) token).getInventory();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the default entry from o.get() instead of going through getValue, so indices have no
     * effect.
     */
    public static Equation getDelayTime(Delay o, Object ... indices) {
        DelayEntry entry = o.get();
        Equation e = null;
        if (entry != null) {
            e = entry.getDelayTime();
        }
        return e;
    }

    public static Equation getFirstExpression(DiscreteEvent o, Object ... indices) {
        return (Equation) getValue("firstExpression", o, indices);
    }

    public static Equation getSecondExpression(DiscreteEvent o, Object ... indices) {
        return (Equation) getValue("secondExpression", o, indices);
    }

    public static DiscreteEventEntry.Direction getDirection(DiscreteEvent o, Object ... indices) {
        return (DiscreteEventEntry.Direction) getValue("direction", o, indices);
    }

    public static Equation getTargetExpression(EntryDataObject<?> o, Object ... indices) {
        return (Equation) getValue("targetExpression", o, indices);
    }

    public static Equation getResetEvent(EntryDataObject<?> o, Object ... indices) {
        return (Equation) getValue("resetEvent", o, indices);
    }

    public static Equation getStartRecordingEvent(EntryDataObject<?> o, Object ... indices) {
        return (Equation) getValue("startRecordingEvent", o, indices);
    }

    public static Equation getStopRecordingEvent(EntryDataObject<?> o, Object ... indices) {
        return (Equation) getValue("stopRecordingEvent", o, indices);
    }

    public static Equation getTarget(Snapshot o, Object ... indices) {
        return (Equation) getValue("snapshotTarget", o, indices);
    }

    public static Equation getEvent(Snapshot o, Object ... indices) {
        return (Equation) getValue("snapshotEvent", o, indices);
    }

    public static Equation getInitialValue(Snapshot o, Object ... indices) {
        return (Equation) getValue("snapshotInitialValue", o, indices);
    }

    public static Double getValue(EcolegoParameter p, Object ... indices) {
        return (Double) getValue("value", p, indices);
    }

    public static Double getMinValue(EcolegoParameter p, Object ... indices) {
        return (Double) getValue("min", p, indices);
    }

    public static Double getMaxValue(EcolegoParameter p, Object ... indices) {
        return (Double) getValue("max", p, indices);
    }

    public static PDF getPDF(EcolegoParameter p, Object ... indices) {
        return (PDF) getValue("pdf", p, indices);
    }

    public static GUID getDBGuid(EntryDataObject <?>p, Object ... indices) {
        return (GUID) getValue("dbguid", p, indices);
    }

    /**
     * This overload and the TimeSeries one read the same lookupValues property; they differ only
     * in the unchecked cast of the map's key type.
     */
    public static Map<Double, Double> getValues(LookupTable p, Object ... indices) {
        return (Map<Double, Double>) getValue("lookupValues", p, indices);
    }

    public static Map<Long, Double> getValues(TimeSeries p, Object ... indices) {
        return (Map<Long, Double>) getValue("lookupValues", p, indices);
    }

    public static TimePointValue getValue(TimePoint p, Object ... indices) {
        return (TimePointValue) getValue("timePointValue", p, indices);
    }

    public static IUnit getUnit(EntryDataObject<?> p, Object ... indices) {
        return (IUnit) getValue("valueUnit", p, indices);
    }
}
