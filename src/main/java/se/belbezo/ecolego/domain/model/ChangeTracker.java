/*
 * Records changes to an ecological model as Edit objects, kept both in one listenable list in
 * arrival order and in per-object lists keyed by the GUID each edit concerns. The notify methods
 * build plain Edits for copy, move and delete actions. addEdit breaks any CompoundEdit into its
 * leaf edits before storing them. EditFactory turns property change events from data objects,
 * their value-container entries and the model into Edits, IndexedEdits, or CompoundEdits that
 * compare an old and a new entry field by field. hasChanged and getOriginalValue read the per-GUID
 * lists, matching IndexedEdits by property name and by exact index GUID array.
 */
package se.belbezo.ecolego.domain.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.LookupTableEntry;
import se.belbezo.ecolego.domain.MinMax;
import se.belbezo.ecolego.domain.PDF;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.RecorderEntry;
import se.belbezo.ecolego.domain.Snapshot;
import se.belbezo.ecolego.domain.SnapshotEntry;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.facilialib.collections.DefaultListenableList;
import se.belbezo.facilialib.collections.IListenableList;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.valuecontainer.IIndexList;
import se.belbezo.facilialib.util.CacheUtil;
import se.belbezo.facilialib.util.EventUtil;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.facilialib.util.Util;

/**
 * Tracks changes in the model.
 * Any change (as an Edit) is added to the list of allEdits.
 */
public class ChangeTracker implements PropertyChangeListener { // NOSONAR too
                                                                // many methods.

    private final IListenableList<Edit> allEdits;
    /**
     * Each GUID maps to the leaf edits whose source is that GUID, in the order they were added;
     * edits with a null source are kept only in allEdits. The map is an IdentityHashMap, so a
     * lookup finds a list only when given the same GUID instance that was stored, not merely an
     * equal one.
     */
    private final Map<GUID, List<Edit>> editsBySource;
    /**
     * Holds the ignored property names and the rules for turning a PropertyChangeEvent into Edits.
     */
    private final EditFactory factory;
    private final boolean trackChanges = false;

    /**
     * Registers this tracker as a property change listener on the project and starts with an empty
     * edit list and an empty per-source index.
     */
    public ChangeTracker(EcolegoProject model) {
        model.addPropertyChangeListener(this);
        factory = new EditFactory();
        allEdits = new DefaultListenableList<Edit>();
        editsBySource = new IdentityHashMap<GUID, List<Edit>>();
    }

    public boolean isTrackChanges() {
        return false;
    }

    public void setTrackChanges(boolean trackChanges) { // NOSONAR unnecessary
                                                        // method
    }

    /**
     * Returns the live list, not a copy; adding to or removing from it directly skips
     * editsBySource, so hasChanged and search would no longer agree with it.
     */
    public IListenableList<Edit> getEdits() {
        return allEdits;
    }

    /**
     * Both collections are cleared together so that hasChanged and getOriginalValue stop reporting
     * anything that getEdits no longer lists.
     */
    public void clear() {
        editsBySource.clear();
        allEdits.clear();
    }

    public void propertyChange(PropertyChangeEvent evt) {
    }

    /**
     * Stores only leaf edits: a CompoundEdit is never kept itself, only its children, each in
     * turn, and nested compounds are flattened by recursion. Each leaf is appended to allEdits
     * and, when its source GUID is not null, filed under that GUID for search and hasChanged.
     */
    public void addEdit(Edit edit) {
        // A CompoundEdit with no children adds nothing at all, so a compound built for an entry
        // whose fields did not differ leaves no trace.
        if (edit instanceof CompoundEdit) {
            for (Edit e : ((CompoundEdit) edit).getEdits()) {
                addEdit(e);
            }
        } else {
            allEdits.add(edit);
            // A null-source edit, such as the one notifyDelete builds, still shows in getEdits but
            // never makes any object report hasChanged.
            if (edit.getSource() != null) {
                CacheUtil.addToListCache(edit.getSource(), edit, editsBySource);
            }
        }
    }

    /**
     * Records a copy as an ADD edit whose source is the target sub-system's GUID, so afterwards
     * hasChanged reports true for the target, not for the copied objects. The copied objects' text
     * goes into newValue and the message; property and oldValue stay null, so search never matches
     * this edit.
     */
    public void notifyCopy(List<IDataObject> objects, IDataObject targetSubSystem) {
        // A target without an id is written as the root sub-system, giving a message that ends "to
        // root sub-system." with the leading space as written.
        String subSystem = targetSubSystem.getId() != null ? //
                targetSubSystem.getId() : " root sub-system.";

        String values = StringUtil.toString(objects);
        Edit edit = new Edit(null, Edit.Type.ADD,//
                "Copied " + values + " to " + subSystem, null, values, targetSubSystem.getGUID());
        addEdit(edit);
    }

    /**
     * Same as notifyCopy, except the edit type is CHANGE and the message says "Moved"; the source
     * is again the target sub-system's GUID.
     */
    public void notifyMove(List<IDataObject> objects, IDataObject targetSubSystem) {
        String subSystem = targetSubSystem.getId() != null ? //
                targetSubSystem.getId() : " root sub-system.";

        String values = StringUtil.toString(objects);
        Edit edit = new Edit(null, Edit.Type.CHANGE,//
                "Moved " + values + " to " + subSystem, null, values, targetSubSystem.getGUID());
        addEdit(edit);
    }

    /**
     * Records a REMOVE edit with the removed objects' text as newValue and a null source, so it
     * appears in getEdits but does not mark any GUID as changed.
     */
    public void notifyDelete(List<IDataObject> objects) {
        String values = StringUtil.toString(objects);
        Edit edit = new Edit(null, Edit.Type.REMOVE,//
                "Removed " + values, null, values, null);
        addEdit(edit);
    }

    public void notifyEditStarted(String message) { // NOSONAR
                                                    // unnecessary method
    }

    public void notifyEditComplete() { // NOSONAR unnecessary method
    }

    /**
     * Class Edit is the smallest unit of change tracker. Describes a "diff"
     * between the old and new state of the model for a specific event .
     */
    public static class Edit {

        /**
         * Kind of change; the factory picks ADD, REMOVE or CHANGE from whether the old or new
         * value is null.
         */
        public static enum Type {
            ADD, REMOVE, CHANGE, MOVE;
        }

        /**
         * Fields are package-private, so other classes in this package can read and set them
         * without the accessors; old and new values are kept as strings, not as the original
         * objects.
         */
        String property;
        String message;
        String oldValue;
        String newValue;
        Type type;
        GUID source;

        /**
         * Milliseconds since the epoch when the edit was created, unless a caller passes a time or
         * sets one later.
         */
        long time;

        /**
         * Stamps the edit with the current system time and delegates to the full constructor.
         */
        public Edit(String property, Type type, String message, String oldValue, String newValue, GUID source) {
            this(System.currentTimeMillis(), property, type, message, oldValue, newValue, source);
        }

        public Edit(long time, String property, Type type, String message, String oldValue, String newValue,
                GUID source) {
            this.property = property;
            this.message = message;
            this.oldValue = oldValue;
            this.newValue = newValue;
            this.type = type;
            this.source = source;
            this.time = time;
        }

        /**
         * Leaves every field null and time at zero; callers must fill the fields in through the
         * setters.
         */
        public Edit() {
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getProperty() {
            return property;
        }

        public String getMessage() {
            return message;
        }

        public String getOldValue() {
            return oldValue;
        }

        public String getNewValue() {
            return newValue;
        }

        public Type getType() {
            return type;
        }

        public GUID getSource() {
            return source;
        }

        public void setProperty(String property) {
            this.property = property;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setOldValue(String oldValue) {
            this.oldValue = oldValue;
        }

        public void setNewValue(String newValue) {
            this.newValue = newValue;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public void setSource(GUID source) {
            this.source = source;
        }

        @Override
        public String toString() {
            // Example: an edit with message "Changed name", type CHANGE, property "name", old "a",
            // new "b" prints as "Changed name (type:CHANGE, property:name, from:a to:b)".
            return message + " (type:" + type + ", property:" + property + ", from:" + oldValue + " to:" + newValue
                    + ")";
        }
    }

    /**
     * An edit grouping several edits under one message.
     */

    public static class CompoundEdit extends Edit {

        /**
         * Property, type, values and source are all null, so the group itself carries only a
         * message and never gets filed under a GUID.
         */
        public CompoundEdit(String message) {
            super(null, null, message, null, null, null);
        }

        public CompoundEdit() {
        }

        /**
         * Children in the order they were added; addEdit on the tracker walks this list in that
         * order.
         */
        List<Edit> edits = new ArrayList<Edit>();

        public void add(Edit edit) {
            edits.add(edit);
        }

        public List<Edit> getEdits() {
            return edits;
        }

        @Override
        public String toString() {
            // Prints the message, a colon and a newline, then one tab-indented line per child
            // using the child's own toString, so nested compounds indent their own children only
            // by one level each.
            StringBuilder buffer = new StringBuilder(getMessage());
            buffer.append(":").append("\n");
            for (Edit edit : edits) {
                buffer.append("\t").append(edit).append("\n");
            }
            return buffer.toString();
        }
    }

    public static class IndexedEdit extends Edit {

        /**
         * GUIDs of the index elements that locate the changed value inside its owner; an empty
         * array marks a value that is not indexed. The array is stored as passed, not copied.
         */
        private GUID[] indices;

        public IndexedEdit(long time, String property, Edit.Type type, String message, String oldValue, String newValue,
                GUID source, GUID... indices) {
            super(time, property, type, message, oldValue, newValue, source);
            this.indices = indices;
        }

        public IndexedEdit(String property, Edit.Type type, String message, String oldValue, String newValue,
                GUID source, GUID... indices) {
            // Uses the current system time and forwards the varargs array unchanged.
            this(System.currentTimeMillis(), property, type, message, oldValue, newValue, source, indices);
        }

        public IndexedEdit() {
        }

        /**
         * Returns the stored array itself, so changing its elements also changes what search
         * compares against.
         */
        public GUID[] getIndices() {
            return indices;
        }

        public void setIndices(GUID[] indices) {
            this.indices = indices;
        }
    }

    /**
     * True once any leaf edit whose source is this node's GUID instance has been added since the
     * last clear, including copy and move edits that name it as target sub-system.
     */
    public boolean hasChanged(IModelNode bean) {
        return editsBySource.containsKey(bean.getGUID());
    }

    /**
     * Converts the entry indices to GUIDs and looks for an exact IndexedEdit match; unlike
     * getOriginalValue there is no fallback to the un-indexed edit, so an index-level query can be
     * false while a top-level edit for the same property exists.
     */
    public boolean hasChanged(String property, EntryDataObject<?> edo, Object... indices) {
        Edit original = search(property, edo.getGUID(), ChangeTrackerUtil.getGUIDs(indices));
        return original != null;
    }

    private String getValue(String property, EntryDataObject<?> edo, Object... indices) {
        if ("value".equals(property)) {
            Object value = PropertyHelper.getValue((EcolegoParameter) edo, indices);
            return value != null ? value.toString() : null;
        }
        return null;
    }

    /**
     * Returns the value the property had before its first recorded change, or null when no
     * matching edit exists or that first edit had no old value.
     */
    public String getOriginalValue(String property, EntryDataObject<?> edo, Object... indices) {
        return getOriginalValue(property, edo.getGUID(), ChangeTrackerUtil.getGUIDs(indices));
    }

    /**
     * Tries the exact indices first, then the same property with an empty index array. Example:
     * with one IndexedEdit for "value" on owner G with no indices and old value "1.0", a query
     * with indices [i1] finds nothing, so the second search returns "1.0".
     */
    private String getOriginalValue(String property, GUID owner, GUID... indices) {
        Edit value = search(property, owner, indices);
        if (value == null) {
            // The empty varargs here become an array of length zero, which matches only
            // IndexedEdits stored with an empty index array, not those with a null one.
            value = search(property, owner); // top-level check
        }
        if (value != null) {
            return value.getOldValue();
        }
        return null;
    }

    /**
     * Scans the owner's edits in the order they were added and returns the first match, so the
     * result is the earliest recorded change and its old value is the value before any tracked
     * edit. property must not be null, since equals is called on it; plain Edits are skipped
     * because only IndexedEdits can match.
     */
    protected Edit search(String property, GUID owner, GUID... indices) {
        List<Edit> edits = editsBySource.get(owner);
        if (edits != null) {
            for (Edit edit : edits) {
                // The property test comes first so the cast below runs only for IndexedEdits.
                if (property.equals(edit.getProperty()) && edit instanceof IndexedEdit) {
                    IndexedEdit indexedEdit = (IndexedEdit) edit;
                    // Arrays.equals compares the index GUIDs element by element and in order, so
                    // [a, b] does not match [b, a], and a null array matches only another null
                    // array.
                    if (edit.getSource().equals(owner) && Arrays.equals(indexedEdit.indices, indices)) {
                        return edit;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Handles property change events (on DataObjects and Entries) and converts
     * them to {@link Edit}, {@link IndexedEdit} objects.
     */
    private static class EditFactory {

        /**
         * Events with any of these property names yield no edit at all.
         */
        private final Set<String> ignoredProperties;

        private EditFactory() {
            // The set is built once and never changed afterwards, so lookups in createEdit see a
            // fixed list of names.
            ignoredProperties = new HashSet<String>(Arrays.asList("can-run",//
                    "can-run-all",//
                    "project-modified",//
                    "implicitlyEnabled",//
                    "implicitly-visible",//
                    "enabled",//
                    "visible",//
                    "editable",//
                    "pinned", "id", "data-changing"));
        }

        public CompoundEdit createCompoundEdit(String message) {
            return new CompoundEdit(message);
        }

        /**
         * Returns null for ignored properties and for events whose source is neither an
         * entry-related object, an IDataObject nor a DataObjectModel. Callers must check for null
         * before passing the result to addEdit.
         */
        public Edit createEdit(PropertyChangeEvent event) {
            Edit edit = null;
            // This filter runs before any type check, so an ignored name is dropped even when it
            // comes from an entry.
            if (ignoredProperties.contains(event.getPropertyName())) {
                return null;
            }
            // The entry check runs first, so an event whose source, old value or new value is an
            // entry becomes an indexed edit even when its source is also an IDataObject.
            if (event.getSource() instanceof ValueContainerEntry
                    || event.getOldValue() instanceof ValueContainerEntry
                    || event.getNewValue() instanceof ValueContainerEntry) {
                // index event
                edit = createIndexedEvent(event);
            } else if (event.getSource() instanceof IDataObject) {
                // Plain property changes on data objects, including index list element changes.
                edit = createPropertyEvent(event);
            } else if (event.getSource() instanceof DataObjectModel) {
                // Model-level events for data objects that were added or removed.
                edit = createModelEvent(event);
            }
            return edit;
        }

        /**
         * {@link ValueContainerEntry} handler
         */
        private Edit createIndexedEvent(PropertyChangeEvent event) { // NOSONAR
                                                                     // too
                                                                     // complex
            // if old/new value is an Entry
            if (event.getSource() instanceof EntryDataObject<?>) {
                // In this branch the data object swapped one entry for another; either side may be
                // null when an entry was only added or only removed.
                EntryDataObject<?> edo = (EntryDataObject<?>) event.getSource();
                ValueContainerEntry oldValue = (ValueContainerEntry) event.getOldValue();
                ValueContainerEntry newValue = (ValueContainerEntry) event.getNewValue();

                // Each field read is guarded, so a missing old or new entry reads as null, and a
                // field that only one side has is then recorded as an ADD or a REMOVE.
                String oldAuthor = oldValue != null ? oldValue.getValueAuthor() : null;
                String oldReference = oldValue != null ? oldValue.getReference() : null;
                String oldComment = oldValue != null ? oldValue.getValueComment() : null;
                IUnit oldUnit = oldValue != null ? oldValue.getValueUnit() : null;

                String newAuthor = newValue != null ? newValue.getValueAuthor() : null;
                String newReference = newValue != null ? newValue.getReference() : null;
                String newComment = newValue != null ? newValue.getValueComment() : null;
                IUnit newUnit = newValue != null ? newValue.getValueUnit() : null;
                // With no indices, every edit made here is recorded at the top level of the
                // object, which is where the fallback in getOriginalValue looks.
                Object[] indices = {};
                // The compound is returned even when no field differs; addEdit then stores nothing
                // for it.
                CompoundEdit allEdits = new CompoundEdit("Edited " + InventoryReference.toString(edo.getName(), indices));

                // The four metadata fields shared by all entries are compared first, so their
                // edits come before the kind-specific ones in the compound and in getEdits.
                if (!Util.safeEquals(oldAuthor, newAuthor)) {
                    allEdits.add(createIndexedEvent("valueAuthor", oldAuthor, newAuthor, edo, indices));
                }
                if (!Util.safeEquals(oldReference, newReference)) {
                    allEdits.add(createIndexedEvent("reference", oldReference, newReference, edo, indices));
                }
                if (!Util.safeEquals(oldComment, newComment)) {
                    allEdits.add(createIndexedEvent("valueComment", oldComment, newComment, edo, indices));
                }
                if (!Util.safeEquals(oldUnit, newUnit)) {
                    allEdits.add(createIndexedEvent("valueUnit", oldUnit, newUnit, edo, indices));
                }

                // The kind is taken from whichever side is not null, and edo is cast to the owner
                // type that goes with that entry kind; an entry of a kind not listed here
                // contributes only the metadata edits.
                if (oldValue instanceof ParameterEntry || newValue instanceof ParameterEntry) {
                    handleParameterEntryChange(allEdits, (EcolegoParameter) edo, (ParameterEntry) oldValue,
                            (ParameterEntry) newValue, indices);
                } else if (oldValue instanceof CompartmentEntry || newValue instanceof CompartmentEntry) {
                    handleCompartmentEntryChange(allEdits, (Compartment) edo, (CompartmentEntry) oldValue,
                            (CompartmentEntry) newValue, indices);
                } else if (oldValue instanceof DelayEntry || newValue instanceof DelayEntry) {
                    handleDelayEntryChange(allEdits, (Delay) edo, (DelayEntry) oldValue, (DelayEntry) newValue, indices);
                } else if (oldValue instanceof DiscreteEventEntry || newValue instanceof DiscreteEventEntry) {
                    handleDiscreteEventEntryChange(allEdits, (DiscreteEvent) edo, (DiscreteEventEntry) oldValue,
                            (DiscreteEventEntry) newValue, indices);
                } else if (oldValue instanceof ExpressionEntry || newValue instanceof ExpressionEntry) {
                    handleExpressionEntryChange(allEdits, (EntryDataObject<ExpressionEntry>) edo,
                            (ExpressionEntry) oldValue, (ExpressionEntry) newValue, indices);
                } else if (oldValue instanceof LookupTableEntry || newValue instanceof LookupTableEntry) {
                    handleLookupTableEntryChange(allEdits, (LookupTable) edo, (LookupTableEntry) oldValue,
                            (LookupTableEntry) newValue, indices);
                } else if (oldValue instanceof RecorderEntry || newValue instanceof RecorderEntry) {
                    handleRecorderEntryChange(allEdits, (EntryDataObject<RecorderEntry>) edo, (RecorderEntry) oldValue,
                            (RecorderEntry) newValue, indices);
                } else if (oldValue instanceof SnapshotEntry || newValue instanceof SnapshotEntry) {
                    handleSnapshotEntryChange(allEdits, (Snapshot) edo, (SnapshotEntry) oldValue,
                            (SnapshotEntry) newValue, indices);
                }
                // For a CompoundEdit, addEdit stores the children, not this object.
                return allEdits;
            } else {
                // Here the event came from an entry itself, so the owning object is its parent and
                // the entry's position in that parent gives the indices.
                ValueContainerEntry entry = (ValueContainerEntry) event.getSource();
                EntryDataObject<?> edo = (EntryDataObject<?>) entry.getParent();
                String property = null;
                Object newValue = null;
                Object oldValue = null;
                property = event.getPropertyName();
                // These indices become GUIDs in createIndexedEvent, so two changes to the same
                // field of different entries are kept apart in search.
                Object[] indices = edo.indexOf(entry);

                // For each known entry kind only the listed property names are converted; any
                // other property of that kind leaves both values null, which compare equal, so no
                // edit is made.
                if (entry instanceof CompartmentEntry) {
                    if ("initialCondition".equals(property)) {
                        oldValue = ChangeTrackerUtil.getInitialCondition((Compartment) edo,
                                (Equation) event.getOldValue(), indices);
                        newValue = ChangeTrackerUtil.getInitialCondition((Compartment) edo,
                                (Equation) event.getNewValue(), indices);
                    } else if ("differentialEquation".equals(property)) {
                        oldValue = ChangeTrackerUtil.getDifferentialEquation((Compartment) edo,
                                (Equation) event.getOldValue(), indices);
                        newValue = ChangeTrackerUtil.getDifferentialEquation((Compartment) edo,
                                (Equation) event.getNewValue(), indices);
                    } else if ("absTol".equals(property)) {
                        oldValue = ChangeTrackerUtil.getAbsTol((Compartment) edo,
                                (Double) event.getOldValue(), indices);
                        newValue = ChangeTrackerUtil.getAbsTol((Compartment) edo,
                                (Double) event.getNewValue(), indices);
                    } else if ("upperSaturation".equals(property)) {
                        oldValue = ChangeTrackerUtil.getUpperSaturation((Compartment) edo,
                                (Double) event.getOldValue(), indices);
                        newValue = ChangeTrackerUtil.getUpperSaturation((Compartment) edo,
                                (Double) event.getNewValue(), indices);
                    } else if ("lowerSaturation".equals(property)) {
                        oldValue = ChangeTrackerUtil.getLowerSaturation((Compartment) edo,
                                (Double) event.getOldValue(), indices);
                        newValue = ChangeTrackerUtil.getLowerSaturation((Compartment) edo,
                                (Double) event.getNewValue(), indices);
                    } else if ("nonNegative".equals(property)) {
                        oldValue = ChangeTrackerUtil.getNonNeg((Compartment) edo,
                                (Boolean) event.getOldValue(), indices);
                        newValue = ChangeTrackerUtil.getNonNeg((Compartment) edo,
                                (Boolean) event.getNewValue(), indices);
                    }
                } else if (entry instanceof DelayEntry) {
                    if ("target".equals(property)) {
                        oldValue = ChangeTrackerUtil.getTarget((Delay) edo,
                                (Equation) event.getOldValue(), indices);
                        newValue = ChangeTrackerUtil.getTarget((Delay) edo,
                                (Equation) event.getNewValue(), indices);
                    } else if ("delayTime".equals(property)) {
                        oldValue = ChangeTrackerUtil.getDelayTime((Delay) edo,
                                (Equation) event.getOldValue(), indices);
                        newValue = ChangeTrackerUtil.getDelayTime((Delay) edo,
                                (Equation) event.getNewValue(), indices);
                    }
                } else if (entry instanceof DiscreteEventEntry) {
                    if ("firstExpression".equals(property)) {
                        oldValue = ChangeTrackerUtil.getFirstExpression((DiscreteEvent) edo,
                                (Equation) event.getOldValue(), indices);
                        newValue = ChangeTrackerUtil.getFirstExpression((DiscreteEvent) edo,
                                (Equation) event.getNewValue(), indices);
                    } else if ("secondExpression".equals(property)) {
                        oldValue = ChangeTrackerUtil.getSecondExpression((DiscreteEvent) edo,
                                (Equation) event.getOldValue(), indices);
                        newValue = ChangeTrackerUtil.getSecondExpression((DiscreteEvent) edo,
                                (Equation) event.getNewValue(), indices);
                    }
                } else if (entry instanceof ExpressionEntry) {
                    if ("equation".equals(property)) {
                        oldValue = ChangeTrackerUtil.getEquation((EntryDataObject<ExpressionEntry>) edo,
                                (Equation) event.getOldValue(), indices);
                        newValue = ChangeTrackerUtil.getEquation((EntryDataObject<ExpressionEntry>) edo,
                                (Equation) event.getNewValue(), indices);
                    }
                } else if (entry instanceof LookupTableEntry) {
                    if ("lookupValues".equals(property)) {
                        oldValue = ChangeTrackerUtil.getValues((LookupTable) edo,
                                (Map<Double, Double>) event.getOldValue(), indices);
                        newValue = ChangeTrackerUtil.getValues((LookupTable) edo,
                                (Map<Double, Double>) event.getNewValue(), indices);
                    }
                } else if (entry instanceof RecorderEntry) {
                    if ("targetExpression".equals(property)) {
                        oldValue = ChangeTrackerUtil.getTargetExpression((MinMax) edo,
                                (Equation) event.getOldValue(), indices);
                        newValue = ChangeTrackerUtil.getTargetExpression((MinMax) edo,
                                (Equation) event.getNewValue(), indices);
                    } else if ("startRecordingEvent".equals(property)) {
                        oldValue = ChangeTrackerUtil.getRecordExpression((MinMax) edo,
                                (Equation) event.getOldValue(), indices);
                        newValue = ChangeTrackerUtil.getRecordExpression((MinMax) edo,
                                (Equation) event.getNewValue(), indices);
                    } else if ("stopRecordingEvent".equals(property)) {
                        oldValue = ChangeTrackerUtil.getStopRecordingEvent((MinMax) edo,
                                (Equation) event.getOldValue(), indices);
                        newValue = ChangeTrackerUtil.getStopRecordingEvent((MinMax) edo,
                                (Equation) event.getNewValue(), indices);
                    } else if ("resetEvent".equals(property)) {
                        oldValue = ChangeTrackerUtil.getResetExpression((MinMax) edo,
                                (Equation) event.getOldValue(), indices);
                        newValue = ChangeTrackerUtil.getResetExpression((MinMax) edo,
                                (Equation) event.getNewValue(), indices);
                    }
                } else if (entry instanceof SnapshotEntry) {
                    if ("snapshotTarget".equals(property)) {
                        oldValue = ChangeTrackerUtil.getSnapshotTarget((Snapshot) edo,
                                (Equation) event.getOldValue(), indices);
                        newValue = ChangeTrackerUtil.getSnapshotTarget((Snapshot) edo,
                                (Equation) event.getNewValue(), indices);
                    } else if ("snapshotEvent".equals(property)) {
                        oldValue = ChangeTrackerUtil.getSnapshotEvent((Snapshot) edo,
                                (Equation) event.getOldValue(), indices);
                        newValue = ChangeTrackerUtil.getSnapshotEvent((Snapshot) edo,
                                (Equation) event.getNewValue(), indices);
                    } else if ("snapshotInitialValue".equals(property)) {
                        oldValue = ChangeTrackerUtil.getSnapshotInitialValue((Snapshot) edo,
                                (Equation) event.getOldValue(), indices);
                        newValue = ChangeTrackerUtil.getSnapshotInitialValue((Snapshot) edo,
                                (Equation) event.getNewValue(), indices);
                    }

                } else if (entry instanceof ParameterEntry) {
                    // Example: a ParameterEntry "value" event from 1.0 to 2.0 converts both
                    // numbers through ChangeTrackerUtil and, if the results differ, gives a CHANGE
                    // IndexedEdit with old and new as text.
                    if ("value".equals(property)) {
                        oldValue = ChangeTrackerUtil.getValue((EcolegoParameter) edo,
                                (Double) event.getOldValue(), indices);
                        newValue = ChangeTrackerUtil.getValue((EcolegoParameter) edo,
                                (Double) event.getNewValue(), indices);
                    } else if ("min".equals(property)) {
                        oldValue = ChangeTrackerUtil.getMinValue((EcolegoParameter) edo,
                                (Double) event.getOldValue(), indices);
                        newValue = ChangeTrackerUtil.getMinValue((EcolegoParameter) edo,
                                (Double) event.getNewValue(), indices);
                    } else if ("max".equals(property)) {
                        oldValue = ChangeTrackerUtil.getMaxValue((EcolegoParameter) edo,
                                (Double) event.getOldValue(), indices);
                        newValue = ChangeTrackerUtil.getMaxValue((EcolegoParameter) edo,
                                (Double) event.getNewValue(), indices);
                    } else if ("pdf".equals(property)) {
                        oldValue = ChangeTrackerUtil.getPDF((EcolegoParameter) edo, (PDF) event.getOldValue(), indices);
                        newValue = ChangeTrackerUtil.getPDF((EcolegoParameter) edo, (PDF) event.getNewValue(), indices);
                    }
                } else {
                    // let's not lose any information
                    newValue = event.getNewValue() != null ? event.getNewValue() : null;
                    // Entries of other kinds keep the raw event values, so their toString output
                    // is what gets recorded.
                    oldValue = event.getOldValue() != null ? event.getOldValue() : null;
                }
                // Equal old and new values give null, so a no-op event adds nothing.
                if (!Util.safeEquals(oldValue, newValue)) {
                    return createIndexedEvent(property, oldValue, newValue, edo, indices);
                } else {
                    return null;
                }
            }
        }

        /**
         * Compares the four parameter fields read through ChangeTrackerUtil, which takes edo and
         * indices as well as the entry; a null side is passed on as is. Edits are added in the
         * order value, max, min, pdf, which is not the order of the reads.
         */
        private void handleParameterEntryChange(CompoundEdit allEdits, EcolegoParameter edo,
                ParameterEntry oldValue, ParameterEntry newValue, Object[] indices) {
            Object oldNumber = ChangeTrackerUtil.getValue(edo, oldValue, indices);
            Object oldMin = ChangeTrackerUtil.getMinValue(edo, oldValue, indices);
            Object oldMax = ChangeTrackerUtil.getMaxValue(edo, oldValue, indices);
            Object oldPDF = ChangeTrackerUtil.getPDF(edo, oldValue, indices);

            Object newNumber = ChangeTrackerUtil.getValue(edo, newValue, indices);
            Object newMin = ChangeTrackerUtil.getMinValue(edo, newValue, indices);
            Object newMax = ChangeTrackerUtil.getMaxValue(edo, newValue, indices);
            Object newPDF = ChangeTrackerUtil.getPDF(edo, newValue, indices);
            // Each field gets its own IndexedEdit, so a search for "value" can find it without the
            // others.
            if (!Util.safeEquals(oldNumber, newNumber)) {
                allEdits.add(createIndexedEvent("value", oldNumber, newNumber, edo, indices));
            }
            if (!Util.safeEquals(oldMax, newMax)) {
                allEdits.add(createIndexedEvent("max", oldMax, newMax, edo, indices));
            }
            if (!Util.safeEquals(oldMin, newMin)) {
                allEdits.add(createIndexedEvent("min", oldMin, newMin, edo, indices));
            }
            if (!Util.safeEquals(oldPDF, newPDF)) {
                allEdits.add(createIndexedEvent("pdf", oldPDF, newPDF, edo, indices));
            }
        }

        /**
         * Reads six compartment fields from each entry and adds one IndexedEdit for each that
         * differs, in the order initial condition, differential equation, non-negative, absolute
         * tolerance, upper and lower saturation.
         */
        private void handleCompartmentEntryChange(CompoundEdit allEdits, Compartment edo,
                CompartmentEntry oldValue, CompartmentEntry newValue, Object[] indices) {
            Object oldIc = ChangeTrackerUtil.getInitialCondition(edo, oldValue, indices);
            Object oldDiff = ChangeTrackerUtil.getDifferentialEquation(edo, oldValue, indices);
            Object oldNonNeg = ChangeTrackerUtil.getNonNeg(edo, oldValue, indices);
            Object oldAbsTol = ChangeTrackerUtil.getAbsTol(edo, oldValue, indices);
            Object oldUpper = ChangeTrackerUtil.getUpperSaturation(edo, oldValue, indices);
            Object oldLower = ChangeTrackerUtil.getLowerSaturation(edo, oldValue, indices);

            Object newIc = ChangeTrackerUtil.getInitialCondition(edo, newValue, indices);
            Object newDiff = ChangeTrackerUtil.getDifferentialEquation(edo, newValue, indices);
            Object newNonNeg = ChangeTrackerUtil.getNonNeg(edo, newValue, indices);
            Object newAbsTol = ChangeTrackerUtil.getAbsTol(edo, newValue, indices);
            Object newUpper = ChangeTrackerUtil.getUpperSaturation(edo, newValue, indices);
            Object newLower = ChangeTrackerUtil.getLowerSaturation(edo, newValue, indices);
            if (!Util.safeEquals(oldIc, newIc)) {
                allEdits.add(createIndexedEvent("initialCondition", oldIc, newIc, edo, indices));
            }
            if (!Util.safeEquals(oldDiff, newDiff)) {
                allEdits.add(createIndexedEvent("differentialEquation", oldDiff, newDiff, edo, indices));
            }
            if (!Util.safeEquals(oldNonNeg, newNonNeg)) {
                allEdits.add(createIndexedEvent("nonNegative", oldNonNeg, newNonNeg, edo, indices));
            }
            if (!Util.safeEquals(oldAbsTol, newAbsTol)) {
                allEdits.add(createIndexedEvent("absTol", oldAbsTol, newAbsTol, edo, indices));
            }
            if (!Util.safeEquals(oldUpper, newUpper)) {
                allEdits.add(createIndexedEvent("upperSaturation", oldUpper, newUpper, edo, indices));
            }
            if (!Util.safeEquals(oldLower, newLower)) {
                allEdits.add(createIndexedEvent("lowerSaturation", oldLower, newLower, edo, indices));
            }
        }

        /**
         * Compares the target and delay time of the two entries; each differing field yields one
         * IndexedEdit under the same property names the per-entry branch uses.
         */
        private void handleDelayEntryChange(CompoundEdit allEdits, Delay edo, DelayEntry oldValue,
                DelayEntry newValue, Object[] indices) {
            Object oldTarget = ChangeTrackerUtil.getTarget(edo, oldValue, indices);
            Object oldDelayTime = ChangeTrackerUtil.getDelayTime(edo, oldValue, indices);

            Object newTarget = ChangeTrackerUtil.getTarget(edo, newValue, indices);
            Object newDelayTime = ChangeTrackerUtil.getDelayTime(edo, newValue, indices);
            if (!Util.safeEquals(oldTarget, newTarget)) {
                allEdits.add(createIndexedEvent("target", oldTarget, newTarget, edo, indices));
            }
            if (!Util.safeEquals(oldDelayTime, newDelayTime)) {
                allEdits.add(createIndexedEvent("delayTime", oldDelayTime, newDelayTime, edo, indices));
            }
        }

        /**
         * Compares the first and second expressions; the names match those the per-entry branch
         * uses, so search treats both paths alike.
         */
        private void handleDiscreteEventEntryChange(CompoundEdit allEdits, DiscreteEvent edo,
                DiscreteEventEntry oldValue, DiscreteEventEntry newValue, Object[] indices) {
            Object oldFirst = ChangeTrackerUtil.getFirstExpression(edo, oldValue, indices);
            Object oldSecond = ChangeTrackerUtil.getSecondExpression(edo, oldValue, indices);
            Object newFirst = ChangeTrackerUtil.getFirstExpression(edo, newValue, indices);
            Object newSecond = ChangeTrackerUtil.getSecondExpression(edo, newValue, indices);
            if (!Util.safeEquals(oldFirst, newFirst)) {
                allEdits.add(createIndexedEvent("firstExpression", oldFirst, newFirst, edo, indices));
            }
            if (!Util.safeEquals(oldSecond, newSecond)) {
                allEdits.add(createIndexedEvent("secondExpression", oldSecond, newSecond, edo, indices));
            }
        }

        /**
         * Compares only the equation field; metadata differences were already added by the caller.
         */
        private void handleExpressionEntryChange(CompoundEdit allEdits,
                EntryDataObject<ExpressionEntry> edo, ExpressionEntry oldValue, ExpressionEntry newValue,
                Object[] indices) {
            Object oldEquation = ChangeTrackerUtil.getEquation(edo, oldValue, indices);
            Object newEquation = ChangeTrackerUtil.getEquation(edo, newValue, indices);
            if (!Util.safeEquals(oldEquation, newEquation)) {
                allEdits.add(createIndexedEvent("equation", oldEquation, newEquation, edo, indices));
            }
        }

        /**
         * Compares the lookup values read for the old and new entry and adds at most one
         * "lookupValues" edit.
         */
        private void handleLookupTableEntryChange(CompoundEdit allEdits, LookupTable edo,
                LookupTableEntry oldValue, LookupTableEntry newValue, Object[] indices) {
            Object oldValues = ChangeTrackerUtil.getValues(edo, oldValue, indices);
            Object newValues = ChangeTrackerUtil.getValues(edo, newValue, indices);
            if (!Util.safeEquals(oldValues, newValues)) {
                allEdits.add(createIndexedEvent("lookupValues", oldValues, newValues, edo, indices));
            }
        }

        /**
         * Compares the four recorder expressions. The record expression is stored under
         * "startRecordingEvent" and the reset expression under "resetEvent", the same names the
         * per-entry branch uses, so search finds either path's edits.
         */
        private void handleRecorderEntryChange(CompoundEdit allEdits,
                EntryDataObject<RecorderEntry> edo, RecorderEntry oldValue, RecorderEntry newValue,
                Object[] indices) {
            Object oldTarget = ChangeTrackerUtil.getTargetExpression(edo, oldValue, indices);
            Object oldRecordExpression = ChangeTrackerUtil.getRecordExpression(edo, oldValue, indices);
            Object oldStopRecordingEvent = ChangeTrackerUtil.getStopRecordingEvent(edo, oldValue, indices);
            Object oldResetExpression = ChangeTrackerUtil.getResetExpression(edo, oldValue, indices);
            Object newTarget = ChangeTrackerUtil.getTargetExpression(edo, newValue, indices);
            Object newRecordExpression = ChangeTrackerUtil.getRecordExpression(edo, newValue, indices);
            Object newStopRecordingEvent = ChangeTrackerUtil.getStopRecordingEvent(edo, newValue, indices);
            Object newResetExpression = ChangeTrackerUtil.getResetExpression(edo, newValue, indices);
            if (!Util.safeEquals(oldTarget, newTarget)) {
                allEdits.add(createIndexedEvent("targetExpression", oldTarget, newTarget, edo, indices));
            }
            if (!Util.safeEquals(oldRecordExpression, newRecordExpression)) {
                allEdits.add(createIndexedEvent("startRecordingEvent", oldRecordExpression, newRecordExpression, edo,
                        indices));
            }
            if (!Util.safeEquals(oldStopRecordingEvent, newStopRecordingEvent)) {
                allEdits.add(createIndexedEvent("stopRecordingEvent", oldStopRecordingEvent, newStopRecordingEvent, edo,
                        indices));
            }
            if (!Util.safeEquals(oldResetExpression, newResetExpression)) {
                allEdits.add(createIndexedEvent("resetEvent", oldResetExpression, newResetExpression, edo, indices));
            }
        }

        /**
         * Compares snapshot target, event and initial value and adds one edit per differing field
         * in that order.
         */
        private void handleSnapshotEntryChange(CompoundEdit allEdits, Snapshot edo, SnapshotEntry oldValue,
                SnapshotEntry newValue,
                Object[] indices) {
            Object oldTarget = ChangeTrackerUtil.getSnapshotTarget(edo, oldValue, indices);
            Object oldEvent = ChangeTrackerUtil.getSnapshotEvent(edo, oldValue, indices);
            Object oldInitialValue = ChangeTrackerUtil.getSnapshotInitialValue(edo, oldValue, indices);
            Object newTarget = ChangeTrackerUtil.getSnapshotTarget(edo, newValue, indices);
            Object newEvent = ChangeTrackerUtil.getSnapshotEvent(edo, newValue, indices);
            Object newInitialValue = ChangeTrackerUtil.getSnapshotInitialValue(edo, newValue, indices);
            if (!Util.safeEquals(oldTarget, newTarget)) {
                allEdits.add(createIndexedEvent("snapshotTarget", oldTarget, newTarget, edo, indices));
            }
            if (!Util.safeEquals(oldEvent, newEvent)) {
                allEdits.add(createIndexedEvent("snapshotEvent", oldEvent, newEvent, edo, indices));
            }
            if (!Util.safeEquals(oldInitialValue, newInitialValue)) {
                allEdits.add(createIndexedEvent("snapshotInitialValue", oldInitialValue, newInitialValue, edo,
                        indices));
            }

        }

        /**
         * Builds one IndexedEdit owned by edo's GUID, with the indices turned into GUIDs so search
         * can compare them with Arrays.equals.
         */
        private Edit createIndexedEvent(String property, Object oldValue, Object newValue, EntryDataObject<?> edo,
                Object[] indices) {
            GUID[] indexGUIDs = ChangeTrackerUtil.getGUIDs(indices);
            // Example: old null and new "x" give ADD, old "x" and new null give REMOVE, two
            // different non-null values give CHANGE.
            Edit.Type type = getType(oldValue, newValue);
            // The type prints by its enum name, so a change from 1 to 2 reads "CHANGE <reference>
            // 1 -> 2", and a null side prints as "null".
            String message = type + " " + InventoryReference.toString(edo.getName(), indices) + " " + oldValue + " -> "
                    + newValue;
            // Values are stored as their toString text, so later reads of old or new value return
            // strings, never the original objects.
            return new IndexedEdit(property, type, message,
                    oldValue != null ? oldValue.toString() : null, newValue != null ? newValue.toString() : null,
                    edo.getGUID(), indexGUIDs);
        }

        /**
         * {@link IDataObject} handler
         */
        private Edit createPropertyEvent(PropertyChangeEvent event) {
            // Builds a plain, not indexed, Edit whose source is the changed object's GUID, so
            // hasChanged sees it but search does not.
            Edit.Type type = null;
            IDataObject object = (IDataObject) event.getSource();
            GUID source = object.getGUID();
            String message = null;
            String newValue = event.getNewValue() != null ? event.getNewValue().toString() : null;
            String oldValue = event.getOldValue() != null ? event.getOldValue().toString() : null;

            // For index lists only additions and removals of elements are labelled; any other
            // "elements" event leaves type and message null and still produces an edit.
            if (event.getSource() instanceof IIndexList && "elements".equals(event.getPropertyName())) {
                if (EventUtil.isAdded(event)) {
                    type = Edit.Type.ADD;
                    message = "Added index";
                } else if (EventUtil.isRemoved(event)) {
                    type = Edit.Type.REMOVE;
                    message = "Removed index";
                }
            } else {
                // Every other property change counts as CHANGE whatever the old and new values
                // are, even when one of them is null.
                type = Edit.Type.CHANGE;
                message = "Changed " + event.getPropertyName();
            }

            // The property name and the text of the old and new values are stored as given by the
            // event.
            return new Edit(event.getPropertyName(), type, message, oldValue, newValue, source);
        }

        /**
         * {@link DataObjectModel} handler
         */
        private Edit createModelEvent(PropertyChangeEvent event) {
            // Records a data object added to or removed from the model, taking source and id from
            // the added or removed object.
            Edit.Type type = null;
            GUID source = null;
            String message = null;
            String newValue = null;
            String oldValue = null;

            // When the event is neither an addition nor a removal, the edit keeps only the
            // property name; its null source means it is not filed under any GUID.
            if (EventUtil.isAdded(event)) {
                type = Edit.Type.ADD;
                IDataObject object = (IDataObject) event.getNewValue();
                source = object.getGUID();
                message = "Added " + object.getId();
                newValue = object.getId();
                oldValue = null;
            } else if (EventUtil.isRemoved(event)) {
                type = Edit.Type.REMOVE;
                IDataObject object = (IDataObject) event.getOldValue();
                source = object.getGUID();
                message = "Removed " + object.getId();
                newValue = null;
                oldValue = object.getId();
            }

            // The id stands in newValue for an addition and in oldValue for a removal, matching
            // the sides of the event.
            return new Edit(event.getPropertyName(), type, message, oldValue, newValue, source);
        }

        private String getMessage(PropertyChangeEvent event) {
            StringBuilder message = new StringBuilder();
            Edit.Type type = getType(event);
            if (type != null) {
                switch (type) {
                case ADD:
                    message.append("Added ");
                    break;
                case CHANGE:
                    message.append("Changed ");
                    break;
                case REMOVE:
                    message.append("Removed ");
                    break;
                default:
                    break;
                }
            }
            message.append(event.getPropertyName());
            message.append(" for ").append(event.getSource());
            return message.toString();
        }

        private Edit.Type getType(PropertyChangeEvent event) {
            if (event == null) {
                return null;
            }

            if (EventUtil.isAdded(event)) {
                return Edit.Type.ADD;
            } else if (EventUtil.isReplace(event)) {
                return Edit.Type.CHANGE;
            } else if (EventUtil.isRemoved(event)) {
                return Edit.Type.REMOVE;
            }

            return null;
        }

        /**
         * Derives the edit type from which side is null, for the value pairs the entry handlers
         * pass in.
         */
        private Edit.Type getType(Object oldValue, Object newValue) {
            // Identical references, including both null, give no type; the callers only build
            // edits after Util.safeEquals reports a difference.
            if (oldValue == newValue) {
                return null;
            }
            if (oldValue == null) {
                return Edit.Type.ADD;
            } else if (newValue == null) {
                return Edit.Type.REMOVE;
            } else {
                return Edit.Type.CHANGE;
            }
        }
    }
}
