/*
 * Row filter that keeps or drops inventory references by whether they carry any non-null index, as
 * chosen by an Indices value. Values wrapped in a SearchItem are unwrapped first; non-null values
 * that are not inventory references always pass.
 */
package se.belbezo.ecolego.ui.component.filter;

import javax.swing.RowFilter;

import org.jdesktop.swingx.sort.RowFilters;

import se.belbezo.facilialib.domain.parser.InventoryReference;

/**
 *  Filters {@link InventoryReference} objects depending on whether
 *  they have any non null indices.
 *
 */
public class InventoryIndexFilter extends RowFilters.GeneralFilter {
    //~ Enums ------------------------------------------------------------------------------------

    public enum Indices {
        ALL("- All - "),
        WITH("With indices"),
        WITHOUT("Without indices");

        String desc;

        Indices(String desc) {
            this.desc = desc;
        }

        /**
         * toString gives the description, which is the text shown when these constants are combo
         * box items.
         */
        @Override
        public String toString() {
            return desc;
        }
    }

    //~ Instance fields --------------------------------------------------------------------------

    /** Specified indices. */
    Indices indices = Indices.ALL;

    //~ Constructors -----------------------------------------------------------------------------

    public InventoryIndexFilter(int col) {
        super(col);
    }

    //~ Methods ----------------------------------------------------------------------------------

    public Indices getIndices() {
        return indices;
    }

    public void setIndices(Indices indices) {
        this.indices = indices;
    }

    @SuppressWarnings({ "unchecked" })
    @Override
    protected boolean include(RowFilter.Entry<? extends Object, ? extends Object> entry, int index) {
        Object value = entry.getValue(index);

        // Null cells are excluded whatever the choice, ALL included.
        if (value == null) {
            return false;
        }

        boolean ok = true;

        if (value instanceof SearchItem) {
            value = ((SearchItem) value).getItem();
        }

        if (value instanceof InventoryReference) {
            InventoryReference ref = (InventoryReference) value;
            // A reference counts as having no indices when it has none or all of them are null;
            // for example one with two null indices is kept under WITHOUT and dropped under WITH.
            boolean hasNoIndices = (ref.getNumberOfIndices() == 0) ||
                                   InventoryReference.allIndicesNull(ref.getIndices());

            // ALL has no case, so ok stays true and every reference passes.
            switch (indices) {
            case WITH:
                ok &= !hasNoIndices;

                break;
            
            case WITHOUT:
                ok &= hasNoIndices;

                break;
            }

            if (!ok) {
                return false;
            }
        }

        return ok;
    }
}
