/*
 * Maps a checkbox toggle onto a filter's active flag, optionally inverted, and then has the view
 * re-apply its filters.
 */
package se.belbezo.ecolego.ui.component.filter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

import se.belbezo.ecolego.ui.workbench.views.IFilterView;

public class CheckboxFilterListener implements ItemListener {
    AbstractGeneralFilter filter;
    JCheckBox checkbox;
    IFilterView view;

    boolean invert; // invert  active and inactive when the checkbox is selected

    public CheckboxFilterListener(JCheckBox pinnedCB, IFilterView view, AbstractGeneralFilter pinnedFilter) {
        this(pinnedCB, view, pinnedFilter, false);
    }
    public CheckboxFilterListener(JCheckBox pinnedCB, IFilterView view, AbstractGeneralFilter pinnedFilter, boolean invert) {
        filter = pinnedFilter;
        checkbox = pinnedCB;
        this.view = view;
        this.invert = invert;
    }

    public void itemStateChanged(ItemEvent e) {
        // State comes from the stored checkbox, not the event, so with invert set a selected box
        // makes the filter inactive.
        boolean active = checkbox.isSelected();
        if (invert)
            active = ! active;
        filter.setActive(active);
        // Refresh runs after setActive so the view sees the new flag.
        view.refreshFilters();
    }
}
