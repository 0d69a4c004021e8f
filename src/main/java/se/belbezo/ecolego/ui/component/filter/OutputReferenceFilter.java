package se.belbezo.ecolego.ui.component.filter;

import javax.swing.RowFilter;

import org.jdesktop.swingx.sort.RowFilters;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.resources.EcolegoMessages;

/**
 *   A filter for <code>OutputReference</code> objects.
 */
public class OutputReferenceFilter extends RowFilters.GeneralFilter {
    //~ Static fields/initializers ---------------------------------------------------------------

    public static final String ALL_INDICES = EcolegoMessages.getString(
    		"OutputReferenceFilter.AllIndicesLabel"); //$NON-NLS-1$
    public static final String NO_INDICES = EcolegoMessages.getString(
    		"OutputReferenceFilter.ScalarLabel"); //$NON-NLS-1$

    //~ Instance fields --------------------------------------------------------------------------

    String index = ALL_INDICES;

    //~ Constructors -----------------------------------------------------------------------------

    public OutputReferenceFilter() {
        super(new int[] {  });
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    /**
    * This method is called when the filter determines if the current entry is filtered-out.
    *
    * @param entry the provider of the data values to check
    * @param position the column of the value to check
    *
    * @return true if this Entry should be included in the
    * filtered View; false otherwise.
    */
    @Override
    protected boolean include(RowFilter.Entry<? extends Object, ? extends Object> entry, int position) {
        Object value = entry.getValue(position);

        if (value == null) {
            return false;
        }

        boolean ok = true;
        // Every non-null value must be an OutputReference; anything else throws
        // ClassCastException.
        OutputReference ref = (OutputReference) value;

        // ALL_INDICES passes every reference and NO_INDICES passes only scalars. Any other string
        // must equal the first or second index, e.g. "x" passes a reference with indices
        // {"y","x"}. References with three or more indices hit no case and always pass.
        if (!ALL_INDICES.equals(index)) {
            if (NO_INDICES.equals(index)) {
                ok &= ref.getNumberOfIndices() == 0;
            } else {
                switch (ref.getNumberOfIndices()) {
                case 0:
                    ok = false;

                    break;

                case 1:
                    ok &= index.equals(ref.getIndices()[0]);

                    break;

                case 2:
                    ok &= index.equals(ref.getIndices()[0]) ||
                          index.equals(ref.getIndices()[1]);

                    break;
                }
            }
        }

        if (!ok) {
            return false;
        }

        return ok;
    }
}
