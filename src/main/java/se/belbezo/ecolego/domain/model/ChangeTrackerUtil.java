/*
 * Resolves per-index property values of model objects, falling back to the object's default entry,
 * and converts between index objects and their GUIDs. Each property has two static overloads. The
 * one taking an entry pulls the property out of it (null for a null entry) and passes it to the
 * one taking the raw value. That overload substitutes the default entry's property, read through
 * edo.get(), when the value is null and at least one index was given. The GUID helpers turn index
 * arrays into GUID arrays and back by position, and compare two node arrays by their GUIDs; no
 * state is held, so calls may come in any order.
 */
package se.belbezo.ecolego.domain.model;

import java.util.Map;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.DelayEntry;
import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.DiscreteEventEntry;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.LookupTableEntry;
import se.belbezo.ecolego.domain.PDF;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.RecorderEntry;
import se.belbezo.ecolego.domain.Snapshot;
import se.belbezo.ecolego.domain.SnapshotEntry;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.IModelNode;

/**
 * Both overloads of every pair accept null as their second argument, so a call with a bare null
 * literal is ambiguous at compile time and needs a cast to the entry type or the value type.
 */
public class ChangeTrackerUtil {
    
    /**
     * A null entry is treated the same as an entry whose value is unset, so the result then comes
     * only from the fallback in the value overload.
     */
    public static Double getValue(EcolegoParameter edo, ParameterEntry entry, Object... indices) {
        Double value = (entry != null) ? entry.getValue() : null;
        return getValue(edo, value, indices);
    }
    
    /**
     * Fallback rule shared by every value overload here: a non-null value is returned as given, a
     * null value with one or more indices is replaced by the default entry's value, and a null
     * value with no indices stays null. Example: getValue(p, (Double) null, i1) returns
     * p.get().getValue(), or null if p.get() is null, while getValue(p, (Double) null) returns
     * null without touching p.
     */
    public static Double getValue(EcolegoParameter edo, Double value, Object... indices) {
        // indices must be a real array, because passing a null array in place of the varargs makes
        // indices.length throw NullPointerException; with an empty varargs list no fallback lookup
        // happens at all.
        if(value == null && indices.length > 0) {
            // The fallback uses the no-argument get() of edo, not an indexed lookup: the given
            // indices are only counted and never select which entry is read.
            ParameterEntry defaultEntry = edo.get();
            return (defaultEntry != null) ? defaultEntry.getValue() : null;
        }
        else {
            return value;
        }
    }

    /**
     * The min and max pairs fall back independently, so an indexed entry that sets only its max
     * gets its min from the default entry and keeps its own max.
     */
    public static Double getMinValue(EcolegoParameter edo, ParameterEntry entry, Object... indices) {
        Double value = entry != null ? entry.getMin() : null;
        return getMinValue(edo, value, indices);
    }

    public static Double getMinValue(EcolegoParameter edo, Double value, Object... indices) {
        if(value == null && indices.length > 0) {
            ParameterEntry defaultEntry = edo.get();
            return (defaultEntry != null) ? defaultEntry.getMin() : null;
        }
        else {
            return value;
        }
    }

    public static Double getMaxValue(EcolegoParameter edo, ParameterEntry entry, Object... indices) {
        Double value = entry != null ? entry.getMax() : null;
        return getMaxValue(edo, value, indices);
    }

    public static Double getMaxValue(EcolegoParameter edo, Double value, Object... indices) {
        if(value == null && indices.length > 0) {
            ParameterEntry defaultEntry = edo.get();
            return (defaultEntry != null) ? defaultEntry.getMax() : null;
        }
        else {
            return value;
        }
    }

    /**
     * A null distribution on the indexed entry is replaced by the default entry's PDF, with the
     * indices again used only for their count.
     */
    public static PDF getPDF(EcolegoParameter edo, ParameterEntry entry, Object... indices) {
        PDF value = entry != null ? entry.getPdf() : null;
        return getPDF(edo, value, indices);
    }

    public static PDF getPDF(EcolegoParameter edo, PDF pdf, Object... indices) {
        if(pdf == null && indices.length > 0) {
            ParameterEntry defaultEntry = edo.get();
            return (defaultEntry != null) ? defaultEntry.getPdf() : null;
        }
        else {
            return pdf;
        }
    }

    /**
     * Each compartment property resolves field by field, so one indexed compartment entry may
     * combine its own differential equation with the default entry's initial condition.
     */
    public static Equation getInitialCondition(Compartment edo, CompartmentEntry entry, Object... indices) {
        Equation value = entry != null ? entry.getInitialCondition() : null;
        return getInitialCondition(edo, value, indices);
    }

    public static Equation getInitialCondition(Compartment edo, Equation value, Object... indices) {
        if(value == null && indices.length > 0) {
            CompartmentEntry defaultEntry = edo.get();
            return (defaultEntry != null) ? defaultEntry.getInitialCondition() : null;
        }
        else {
            return value;
        }
    }

    public static Equation getDifferentialEquation(Compartment edo, CompartmentEntry entry, Object... indices) {
        Equation value = entry != null ? entry.getDifferentialEquation() : null;
        return getDifferentialEquation(edo, value, indices);
    }

    public static Equation getDifferentialEquation(Compartment edo, Equation value, Object... indices) {
        if(value == null && indices.length > 0) {
            CompartmentEntry defaultEntry = edo.get();
            return (defaultEntry != null) ? defaultEntry.getDifferentialEquation() : null;
        }
        else {
            return value;
        }
    }

    public static Double getAbsTol(Compartment edo, CompartmentEntry entry, Object... indices) {
        Double value = entry != null ? entry.getAbsTol() : null;
        return getAbsTol(edo, value, indices);
    }

    public static Double getAbsTol(Compartment edo, Double value, Object... indices) {
        if(value == null && indices.length > 0) {
            CompartmentEntry defaultEntry = edo.get();
            return (defaultEntry != null) ? defaultEntry.getAbsTol() : null;
        }
        else {
            return value;
        }
    }

    /**
     * The flag is returned as a Boolean and only null triggers the fallback, so an explicit false
     * on an indexed entry is kept even when the default entry holds true.
     */
    public static Boolean getNonNeg(Compartment edo, CompartmentEntry entry, Object... indices) {
        Boolean value = entry != null ? entry.isNonNegative() : null;
        return getNonNeg(edo, value, indices);
    }

    public static Boolean getNonNeg(Compartment edo, Boolean value, Object... indices) {
        if(value == null && indices.length > 0) {
            CompartmentEntry defaultEntry = edo.get();
            return (defaultEntry != null) ? defaultEntry.isNonNegative() : null;
        }
        else {
            return value;
        }
    }

    /**
     * Upper and lower saturation resolve separately, like min and max, so each limit may come from
     * a different entry.
     */
    public static Double getUpperSaturation(Compartment edo, CompartmentEntry entry, Object... indices) {
        Double value = entry != null ? entry.getUpperSaturation() : null;
        return getUpperSaturation(edo, value, indices);
    }

    public static Double getUpperSaturation(Compartment edo, Double value, Object... indices) {
        if(value == null && indices.length > 0) {
            CompartmentEntry defaultEntry = edo.get();
            return (defaultEntry != null) ? defaultEntry.getUpperSaturation() : null;
        }
        else {
            return value;
        }
    }

    public static Double getLowerSaturation(Compartment edo, CompartmentEntry entry, Object... indices) {
        Double value = entry != null ? entry.getLowerSaturation() : null;
        return getLowerSaturation(edo, value, indices);
    }

    public static Double getLowerSaturation(Compartment edo, Double value, Object... indices) {
        if(value == null && indices.length > 0) {
            CompartmentEntry defaultEntry = edo.get();
            return (defaultEntry != null) ? defaultEntry.getLowerSaturation() : null;
        }
        else {
            return value;
        }
    }

    /**
     * The two expressions of a discrete event are resolved one at a time through the same rule;
     * neither one influences the other.
     */
    public static Equation getFirstExpression(DiscreteEvent edo, DiscreteEventEntry entry, Object... indices) {
        Equation value = entry != null ? entry.getFirstExpression() : null;
        return getFirstExpression(edo, value, indices);
    }

    public static Equation getFirstExpression(DiscreteEvent edo, Equation value, Object... indices) {
        if(value == null && indices.length > 0) {
            DiscreteEventEntry defaultEntry = edo.get();
            return (defaultEntry != null) ? defaultEntry.getFirstExpression() : null;
        }
        else {
            return value;
        }
    }

    public static Equation getSecondExpression(DiscreteEvent edo, DiscreteEventEntry entry, Object... indices) {
        Equation value = entry != null ? entry.getSecondExpression() : null;
        return getSecondExpression(edo, value, indices);
    }

    public static Equation getSecondExpression(DiscreteEvent edo, Equation value, Object... indices) {
        if(value == null && indices.length > 0) {
            DiscreteEventEntry defaultEntry = edo.get();
            return (defaultEntry != null) ? defaultEntry.getSecondExpression() : null;
        }
        else {
            return value;
        }
    }

    /**
     * Target and delay time of a delay resolve separately, each falling back to the default entry
     * only when its own value is null.
     */
    public static Equation getTarget(Delay edo, DelayEntry entry, Object... indices) {
        Equation value = entry != null ? entry.getTarget() : null;
        return getTarget(edo, value, indices);
    }

    public static Equation getTarget(Delay edo, Equation value, Object... indices) {
        if(value == null && indices.length > 0) {
            DelayEntry defaultEntry = edo.get();
            return (defaultEntry != null) ? defaultEntry.getTarget() : null;
        }
        else {
            return value;
        }
    }

    public static Equation getDelayTime(Delay edo, DelayEntry entry, Object... indices) {
        Equation value = entry != null ? entry.getDelayTime() : null;
        return getDelayTime(edo, value, indices);
    }

    public static Equation getDelayTime(Delay edo, Equation value, Object... indices) {
        if(value == null && indices.length > 0) {
            DelayEntry defaultEntry = edo.get();
            return (defaultEntry != null) ? defaultEntry.getDelayTime() : null;
        }
        else {
            return value;
        }
    }

    /**
     * The expression, lookup table and recorder helpers take the generic EntryDataObject typed by
     * entry class, so any data object whose entries are of that class can be passed.
     */
    public static Equation getEquation(EntryDataObject<ExpressionEntry> edo, ExpressionEntry entry, Object... indices) {
        Equation value = entry != null ? entry.getEquation() : null;
        return getEquation(edo, value, indices);
    }

    public static Equation getEquation(EntryDataObject<ExpressionEntry> edo, Equation value, Object... indices) {
        if(value == null && indices.length > 0) {
            ExpressionEntry defaultEntry = edo.get();
            return (defaultEntry != null) ? defaultEntry.getEquation() : null;
        }
        else {
            return value;
        }
    }

    /**
     * The lookup map is returned as the reference the entry gives, with no copy made here; an
     * empty but non-null map counts as set and is not replaced by the default entry's table.
     */
    public static Map<Double, Double> getValues(EntryDataObject<LookupTableEntry> edo, LookupTableEntry entry, Object... indices) {
        Map<Double, Double> value = entry != null ? entry.getLookupValues() : null;
        return getValues(edo, value, indices);
    }

    public static Map<Double, Double> getValues(EntryDataObject<LookupTableEntry> edo, Map<Double, Double> value, Object... indices) {
        if(value == null && indices.length > 0) {
            LookupTableEntry defaultEntry = edo.get();
            return (defaultEntry != null) ? defaultEntry.getLookupValues() : null;
        }
        else {
            return value;
        }
    }

    public static Equation getTargetExpression(EntryDataObject<RecorderEntry> edo, RecorderEntry entry, Object... indices) {
        Equation value = entry != null ? entry.getTargetExpression() : null;
        return getTargetExpression(edo, value, indices);
    }

    public static Equation getTargetExpression(EntryDataObject<RecorderEntry> edo, Equation value, Object... indices) {
        if(value == null && indices.length > 0) {
            RecorderEntry defaultEntry = edo.get();
            return (defaultEntry != null) ? defaultEntry.getTargetExpression() : null;
        }
        else {
            return value;
        }
    }

    /**
     * Reads the recorder entry's start-recording event, both from the given entry and, in the
     * fallback, from the default entry.
     */
    public static Equation getRecordExpression(EntryDataObject<RecorderEntry> edo, RecorderEntry entry, Object... indices) {
        Equation value = entry != null ? entry.getStartRecordingEvent() : null;
        return getRecordExpression(edo, value, indices);
    }

    public static Equation getRecordExpression(EntryDataObject<RecorderEntry> edo, Equation value, Object... indices) {
        if(value == null && indices.length > 0) {
            RecorderEntry defaultEntry = edo.get();
            return (defaultEntry != null) ? defaultEntry.getStartRecordingEvent() : null;
        }
        else {
            return value;
        }
    }

    /**
     * The stop-recording event resolves on its own, so a recorder entry may have its own start
     * event and inherit the stop event from the default entry.
     */
    public static Equation getStopRecordingEvent(EntryDataObject<RecorderEntry> edo, RecorderEntry entry, Object... indices) {
        Equation value = entry != null ? entry.getStopRecordingEvent() : null;
        return getStopRecordingEvent(edo, value, indices);
    }

    public static Equation getStopRecordingEvent(EntryDataObject<RecorderEntry> edo, Equation value, Object... indices) {
        if(value == null && indices.length > 0) {
            RecorderEntry defaultEntry = edo.get();
            return (defaultEntry != null) ? defaultEntry.getStopRecordingEvent() : null;
        }
        else {
            return value;
        }
    }

    /**
     * Reads the recorder entry's reset event through the same null-and-indices fallback.
     */
    public static Equation getResetExpression(EntryDataObject<RecorderEntry> edo, RecorderEntry entry, Object... indices) {
        Equation value = entry != null ? entry.getResetEvent() : null;
        return getResetExpression(edo, value, indices);
    }

    public static Equation getResetExpression(EntryDataObject<RecorderEntry> edo, Equation value, Object... indices) {
        if(value == null && indices.length > 0) {
            RecorderEntry defaultEntry = edo.get();
            return (defaultEntry != null) ? defaultEntry.getResetEvent() : null;
        }
        else {
            return value;
        }
    }

    /**
     * Snapshot target, event and initial value each resolve separately, so any mix of own and
     * inherited values is possible for one indexed snapshot entry.
     */
    public static Equation getSnapshotTarget(Snapshot edo, SnapshotEntry entry, Object... indices) {
        Equation value = entry != null ? entry.getSnapshotTarget() : null;
        return getSnapshotTarget(edo, value, indices);
    }

    public static Equation getSnapshotTarget(Snapshot edo, Equation value, Object... indices) {
        if(value == null && indices.length > 0) {
            SnapshotEntry defaultEntry = edo.get();
            return (defaultEntry != null) ? defaultEntry.getSnapshotTarget() : null;
        }
        else {
            return value;
        }
    }

    public static Equation getSnapshotEvent(Snapshot edo, SnapshotEntry entry, Object... indices) {
        Equation value = entry != null ? entry.getSnapshotEvent() : null;
        return getSnapshotEvent(edo, value, indices);
    }

    public static Equation getSnapshotEvent(Snapshot edo, Equation value, Object... indices) {
        if(value == null && indices.length > 0) {
            SnapshotEntry defaultEntry = edo.get();
            return (defaultEntry != null) ? defaultEntry.getSnapshotEvent() : null;
        }
        else {
            return value;
        }
    }

    public static Equation getSnapshotInitialValue(Snapshot edo, SnapshotEntry entry, Object... indices) {
        Equation value = entry != null ? entry.getSnapshotInitialValue() : null;
        return getSnapshotInitialValue(edo, value, indices);
    }

    public static Equation getSnapshotInitialValue(Snapshot edo, Equation value, Object... indices) {
        if(value == null && indices.length > 0) {
            SnapshotEntry defaultEntry = edo.get();
            return (defaultEntry != null) ? defaultEntry.getSnapshotInitialValue() : null;
        }
        else {
            return value;
        }
    }
    
    
   /**
    * Builds the GUID key of an entry's position: edo.indexOf gives the index objects for the
    * entry, and getGUIDs maps them in the same order, so a null result from indexOf yields an
    * empty array.
    */
   public static GUID[] getIndexGUIDs(EntryDataObject<?> edo, ValueContainerEntry entry) {
       Object[] indices = edo.indexOf(entry);
       return ChangeTrackerUtil.getGUIDs(indices);
   }

    /**
     * A null array gives an empty array rather than null, so callers can loop over the result
     * without a check. Each element must implement IIndex, or the cast throws ClassCastException,
     * and a null element throws NullPointerException. Example: indices [a, b] give [a.getGUID(),
     * b.getGUID()].
     */
    public static GUID[] getGUIDs(Object[] indices) {
        if(indices == null) {
            return new GUID[0];
        }
        GUID[] guids = new GUID[indices.length];
        for(int i = 0; i < guids.length; i++) {
            guids[i] = ((IIndex)indices[i]).getGUID();
        }
        return guids;
    }
    

    /**
     * Inverse of getGUIDs: the GUID at position i is looked up in index list i of edo, so ids must
     * follow the same dimension order that getGUIDs produced. A null ids array throws
     * NullPointerException. Example: [g0, g1] gives [getIndexList(0).getByGUID(g0),
     * getIndexList(1).getByGUID(g1)].
     */
    public static Object[] getIndices(EntryDataObject<?> edo, GUID[] ids) {
        Object[] indices = new Object[ids.length];
        for(int i = 0; i < ids.length; i++) {
            indices[i] = edo.getIndexList(i).getByGUID(ids[i]);
        }
        return indices;
    }

    /**
     * Compares position by position on GUID alone, so distinct objects with equal GUIDs match
     * while the same nodes in another order do not. Example: [n1, n2] against [n2, n1] gives
     * false.
     */
    public static <T extends IModelNode> boolean compareGUIDs(T[] a, T[] b) {
        // The same reference, including both arrays being null, counts as equal without any
        // element being read.
        if(a == b) {
            return true;
        }

        // Past this check both arrays are non-null and of equal length, so reading b[i] with the
        // loop index stays in range.
        if((a == null || b == null) || a.length != b.length) {
            return false;
        }
        
        for(int i = 0; i < a.length; i++) {
            // Every element of both arrays must be non-null, and each GUID on the a side must be
            // non-null, or this line throws NullPointerException.
            if(!a[i].getGUID().equals(b[i].getGUID())) {
                return false;
            }
        }

        return true;
    }
    
    /**
     * Overload for untyped arrays such as those from getIndices or indexOf. It applies the same
     * rules as the generic version but casts each element to IModelNode, so an element that is not
     * a node throws ClassCastException.
     */
    public static boolean compareGUIDs(Object[] a, Object[] b) {
        if(a == b) {
            return true;
        }

        if((a == null || b == null) || a.length != b.length) {
            return false;
        }
        
        for(int i = 0; i < a.length; i++) {
            if(!((IModelNode)a[i]).getGUID().equals(((IModelNode)b[i]).getGUID())) {
                return false;
            }
        }

        return true;
    }
    
}
