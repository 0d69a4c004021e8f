/*
 * Combo box listener that copies the selected category into a CategoryFilter and asks the view to
 * reapply its filters.
 */
package se.belbezo.ecolego.ui.component.filter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

import se.belbezo.ecolego.ui.workbench.views.IFilterView;
import se.belbezo.facilialib.domain.common.ICategory;

public class CategoryFilterListener implements ItemListener {
	CategoryFilter categoryFilter;
	JComboBox categoryCB;
	IFilterView view;

	public CategoryFilterListener(JComboBox categoryCB,IFilterView view,CategoryFilter categoryFilter) {
		this.categoryFilter = categoryFilter;
		this.categoryCB = categoryCB;
		this.view = view;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Only SELECTED is handled, because a change also fires DESELECTED for the previous item,
		// which would refresh twice. A null selection becomes all categories inside setCategory.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			ICategory type = (ICategory) categoryCB.getSelectedItem();
			categoryFilter.setCategory(type);
			view.refreshFilters();
		}
	}
}
