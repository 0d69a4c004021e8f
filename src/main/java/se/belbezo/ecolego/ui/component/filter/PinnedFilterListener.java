/*
 * Connects a check box to a boolean filter: whenever the box's item state changes, the filter is
 * switched on or off to match the box (or its opposite when inverted), and the view is then told
 * to re-apply its filters.
 */
package se.belbezo.ecolego.ui.component.filter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

import se.belbezo.ecolego.ui.workbench.views.IFilterView;

/**
 * 
 * Activates {@link #pinnedFilter} from the state of {@link #pinnedCB} (optionally inverted) and calls
 * {@link IFilterView#refreshFilters()} method on {@link #view}.
 */
public class PinnedFilterListener implements ItemListener {

	BooleanPropertyFilter pinnedFilter;
	JCheckBox pinnedCB;
	IFilterView view;
	boolean invert;
	
	/**
	 * Uses the non-inverted form, so a ticked box activates the filter.
	 */
	public PinnedFilterListener(JCheckBox pinnedCB, IFilterView view, BooleanPropertyFilter pinnedFilter) {
		this(pinnedCB, view, pinnedFilter, false);
	}
	
	public PinnedFilterListener(JCheckBox pinnedCB, IFilterView view, BooleanPropertyFilter pinnedFilter, boolean invert) {
		this.pinnedFilter = pinnedFilter;
		this.pinnedCB = pinnedCB;
		this.view = view;
		this.invert = invert;
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {
		// Reads the box itself rather than the event, then flips the value when inverted; for
		// example, with invert true a ticked box deactivates the filter.
		boolean active = pinnedCB.isSelected();
		if (invert) {
			active = !active;
		}
		// The filter is updated before the refresh so the view re-filters with the new state.
		pinnedFilter.setActive(active);
		view.refreshFilters();
	}
}
