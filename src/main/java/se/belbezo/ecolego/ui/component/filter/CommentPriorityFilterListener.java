/*
 * Combo box listener that copies the selected priority string into a CommentPriorityFilter and
 * asks the view to reapply its filters.
 */
package se.belbezo.ecolego.ui.component.filter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

import se.belbezo.ecolego.ui.workbench.views.IFilteredView;

public class CommentPriorityFilterListener implements ItemListener {
	CommentPriorityFilter priorityFilter;
	JComboBox priorityCB;
	IFilteredView view;

	public CommentPriorityFilterListener(JComboBox priorityCB,IFilteredView view,CommentPriorityFilter priorityFilter) {
		this.priorityFilter = priorityFilter;
		this.priorityCB = priorityCB;
		this.view = view;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Ignores DESELECTED so that each combo change refreshes once. The combo items are
		// expected to be strings, because of the cast; null maps to all priorities.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			String priority = (String) priorityCB.getSelectedItem();
			priorityFilter.setPriority(priority);
			view.refreshFilters();
		}
	}
}
