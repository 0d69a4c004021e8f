/*
 * Hands the item picked in a combo box to an item filter and has the view re-apply its filters.
 */
package se.belbezo.ecolego.ui.component.filter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

import se.belbezo.ecolego.ui.workbench.views.IFilteredView;

public class ItemFilterListener implements ItemListener {
    AbstractItemFilter filter;
    JComboBox combobox;
    IFilteredView view;

    public ItemFilterListener(JComboBox categoryCB, IFilteredView view, AbstractItemFilter categoryFilter) {
        filter = categoryFilter;
        combobox = categoryCB;
        this.view = view;
    }

    public void itemStateChanged(ItemEvent e) {
        // A selection change fires DESELECTED for the old item and SELECTED for the new one;
        // reacting only to SELECTED refreshes once per change.
        if(e.getStateChange() == ItemEvent.SELECTED) {
            final Object type = combobox.getSelectedItem();
            filter.setFilteredItem(type);
            view.refreshFilters();
        }
    }
}
