/*
 * Row filter that keeps rows whose data object has the chosen Type. Each value is unwrapped from a
 * SearchItem and then resolved to a data object: an inventory reference gives its inventory, and
 * an EntryDataObject stands for itself. The object set as filtered owner and any discrete event
 * are excluded before the type is tested; GlossaryFilterPanel sets or clears that owner through
 * readValues and setOwner.
 */
package se.belbezo.ecolego.ui.component.filter;

import javax.swing.RowFilter;

import org.jdesktop.swingx.sort.RowFilters;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.MinMax;
import se.belbezo.ecolego.domain.RunningMean;
import se.belbezo.ecolego.domain.Snapshot;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportEnd;
import se.belbezo.ecolego.domain.TransportNumber;
import se.belbezo.ecolego.domain.TransportOperation;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.parser.InventoryReference;

/**
 * This filter keeps the {@code RowFilter} objects, being instances
 * of {@link InventoryReference} or data objects, that have the
 * selected type.
 *
 */
public class InventoryTypeFilter extends RowFilters.GeneralFilter {
    //~ Enums ------------------------------------------------------------------------------------

    /** The filter allows the following input values. */
    public enum Type {
        /**
         * NONE and ALL are choices rather than object kinds; every other constant is tested
         * against one domain class in include.
         */
        NONE("- None - "),
        ALL("- All - "),
        AGGREGATES(EcolegoLabels.AGGREGATE_TYPE),
        COMPARTMENTS(EcolegoLabels.COMPARTMENT_TYPE),
        DELAYS(EcolegoLabels.DELAY_TYPE),
        EXPRESSIONS(EcolegoLabels.EXPRESSION_TYPE),
        GENERAL_VARIABLES(EcolegoLabels.GENERAL_VARIABLE_TYPE),
        INDEX_OPERATIONS(EcolegoLabels.INDEX_OPERATION_TYPE),
        LOOKUP_TABLES(EcolegoLabels.LOOKUP_TABLE_TYPE),
        MINMAX(EcolegoLabels.MIN_MAX_TYPE),
        PARAMETERS(EcolegoLabels.PARAMETER_TYPE),
        RUNNING_MEANS(EcolegoLabels.RUNNING_MEAN_TYPE),
        SNAPSHOTS(EcolegoLabels.SNAPSHOT_TYPE),
        TRANSPORT_BEGIN(EcolegoLabels.TRANSPORT_BEGIN_TYPE),
        TRANSPORT_END(EcolegoLabels.TRANSPORT_END_TYPE),
        TRANSPORT_NUMBER(EcolegoLabels.TRANSPORT_NUMBER_TYPE),
        TRANSPORT_OPERATIONS(EcolegoLabels.TRANSPORT_OPERATION_TYPE),
        TRANSFERS(EcolegoLabels.TRANSFER_TYPE);

        String desc;

        Type(String desc) {
            this.desc = desc;
        }

        /**
         * toString gives the label, which is the text a combo box holding these constants shows.
         */
        @Override
        public String toString() {
            return desc;
        }
    }

    //~ Instance fields --------------------------------------------------------------------------

    /** The specified {@code Type} of data object. */
    Type type = Type.ALL;
    /**
     * Object whose rows are hidden; null hides none. Set by setFilteredOwner and cleared by
     * release.
     */
    IDataObject filteredOwner;

    //~ Constructors -----------------------------------------------------------------------------

    public InventoryTypeFilter(int column) {
        super(column);
    }

    //~ Methods ----------------------------------------------------------------------------------

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Does not refresh any view; the new owner takes effect on the next filter pass.
     */
    public void setFilteredOwner(IDataObject o) {
        filteredOwner = o;
    }

    /**
     * Clears the owner so no object is excluded on that ground.
     */
    public void release() {
        filteredOwner = null;
    }

    @SuppressWarnings({ "unchecked" })
    @Override
    protected boolean include(RowFilter.Entry<? extends Object, ? extends Object> entry, int index) {
        Object value = entry.getValue(index);

        // Null cells are excluded for every type, ALL included.
        if (value == null) {
            return false;
        }

        boolean ok = true;

        if (value instanceof SearchItem) {
            value = ((SearchItem) value).getItem();
        }

        IDataObject testObject;

        if (value instanceof InventoryReference) {
            InventoryReference ref = (InventoryReference) value;
            testObject = ref.getInventory();
        } else if (value instanceof EntryDataObject) {
            testObject = (IDataObject) value;
        } else {
            // Values that resolve to no data object pass only under ALL; for example a plain
            // string cell is dropped under PARAMETERS.
            return type == Type.ALL;
        }

        // The owner match uses == on the GUIDs and runs before the type test, so the owner is
        // hidden under every type.
        if (filteredOwner != null && (filteredOwner.getGUID() == testObject.getGUID())) {
            return false;
        }
        //Discrete events are always excluded
        if(testObject instanceof DiscreteEvent){
            return false;
        }
        // NONE has no case here, so ok stays true and it includes every object that passed the
        // checks above.
        switch (type) {
            // ALL adds no test; each later case reduces ok to one instanceof check, so under
            // PARAMETERS a reference whose inventory is an EcolegoParameter is kept and one whose
            // inventory is a Compartment is dropped.
            case ALL:
                ok &= true;
                break;
            case AGGREGATES:
                ok &= testObject instanceof Aggregate;
                break;
            case EXPRESSIONS:
                ok &= testObject instanceof Expression;
                break;
            case LOOKUP_TABLES:
                ok &= testObject instanceof LookupTable;
                break;
            case PARAMETERS:
                ok &= testObject instanceof EcolegoParameter;
                break;
            case COMPARTMENTS:
                ok &= testObject instanceof Compartment;
                break;
            case TRANSFERS:
                ok &= testObject instanceof Transfer;
                break;
            case GENERAL_VARIABLES:
                ok &= testObject instanceof GeneralVariable;
                break;
            case INDEX_OPERATIONS:
                ok &= testObject instanceof IndexOperation;
                break;
            case TRANSPORT_NUMBER:
                ok &= testObject instanceof TransportNumber;
                break;
            case DELAYS:
                ok &= testObject instanceof Delay;
                break;
            case MINMAX:
                ok &= testObject instanceof MinMax;
                break;
            case RUNNING_MEANS:
                ok &= testObject instanceof RunningMean;
                break;
            case SNAPSHOTS:
                ok &= testObject instanceof Snapshot;
                break;
            case TRANSPORT_OPERATIONS:
                ok &= testObject instanceof TransportOperation;
                break;
            case TRANSPORT_BEGIN:
                ok &= testObject instanceof TransportBegin;
                break;
            case TRANSPORT_END:
                ok &= testObject instanceof TransportEnd;
                break;
        }

        if (!ok) {
            return false;
        }

        return ok;
    }
}
