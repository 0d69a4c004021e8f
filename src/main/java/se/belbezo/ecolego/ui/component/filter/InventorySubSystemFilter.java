/*
 * Row filter that keeps rows whose inventory reference or data object belongs to the chosen
 * subsystem, with special choices for all subsystems and for the workbench's currently selected
 * one.
 */
package se.belbezo.ecolego.ui.component.filter;

import javax.swing.RowFilter;

import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class InventorySubSystemFilter extends SubSystemFilter {
    public InventorySubSystemFilter(int col) {
        super(col);
    }

    @Override
    protected boolean include(RowFilter.Entry<? extends Object, ? extends Object> entry, int index) {
        // Checked before the value is read, so under the all choice even null values and values of
        // other types pass.
        if (subSystem == ALL_SUB_SYSTEMS) {
            return true;
        }

        Object value = entry.getValue(index);

        if (value instanceof SearchItem) {
            value = ((SearchItem) value).getItem();
        }

        IDataObject targetObject;

        if (value instanceof InventoryReference) {
            targetObject = ((InventoryReference) value).getInventory();
        } else if (value instanceof IDataObject) {
            targetObject = (IDataObject) value;
        } else {
            return false;
        }

        // Subsystems are compared by identity, not with equals.
        ISubSystem sub = targetObject.getSubSystem();

        if (subSystem == SELECTED_SUB_SYSTEM) {
            // The selection manager is read for every row, so the result follows the workbench
            // selection at the moment of filtering.
            return sub == ((EcolegoSelectionManager) Workbench.getSelectionManager()).getSubSystem();
        } else {
            return sub == subSystem;
        }
    }
}
