/*
 * Combo box listener that copies the selected type string into a CommentTypeFilter and asks the
 * view to reapply its filters.
 */
package se.belbezo.ecolego.ui.component.filter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

import se.belbezo.ecolego.ui.workbench.views.IFilteredView;

public class CommentTypeFilterListener implements ItemListener {
	CommentTypeFilter typeFilter;
	JComboBox typeCB;
	IFilteredView view;

	public CommentTypeFilterListener(JComboBox typeCB,IFilteredView view,CommentTypeFilter typeFilter) {
		this.typeFilter = typeFilter;
		this.typeCB = typeCB;
		this.view = view;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Ignores DESELECTED so that a change refreshes once; a null selection becomes all types.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			String type = (String) typeCB.getSelectedItem();
			typeFilter.setType(type);
			view.refreshFilters();
		}
	}
}
