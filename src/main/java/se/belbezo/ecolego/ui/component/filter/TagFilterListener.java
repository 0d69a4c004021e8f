/*
 * Keeps a TagFilter in step with the tag panel's selection and asks the view to re-filter after
 * each completed selection change.
 */
package se.belbezo.ecolego.ui.component.filter;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import se.belbezo.ecolego.ui.component.EcolegoTagPanel;
import se.belbezo.ecolego.ui.workbench.views.IFilterView;

/**
 * 
 * Calls {@link TagFilter#setTags(java.util.Set)} with the tags selected in
 * {@link #tagP} and refreshes the view's filters
 * 
 */
public class TagFilterListener implements ListSelectionListener {

	TagFilter tagFilter;
	EcolegoTagPanel tagP;
	IFilterView view;

	public TagFilterListener(EcolegoTagPanel tagP,
			IFilterView view, TagFilter tagFilter) {
		this.tagFilter = tagFilter;
		this.tagP = tagP;
		this.view = view;
	}

	public void valueChanged(ListSelectionEvent e) {
		// Skips intermediate events while the selection is still adjusting, so the filter is set
		// and refreshed once per final selection.
		if (!e.getValueIsAdjusting()) {
			this.tagFilter.setTags(tagP.getSelectedItems()); 
			view.refreshFilters();
		}
	}
}
