package se.belbezo.ecolego.ui.component.filter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import se.belbezo.ecolego.ui.component.SubSystemComboBox;
import se.belbezo.ecolego.ui.workbench.views.IFilterView;

/**
 * 
 * Calls {@link IFilterView#refreshFilters()} on the {@link IFilterView} when
 * an item in {@link #subSystemCB} is selected.
 */
public class SubSystemFilterListener implements ItemListener {
	
	SubSystemComboBox subSystemCB;
	SubSystemFilter subSystemFilter;
	IFilterView view;

	/**
	 * 
	 * @param subSystemCB
	 *            The combo box the user interacts with
	 * @param subSystemFilter
	 *            the filter bound to the <code>subSystemCB</code>
	 * @param view
	 *            The view to be notified
	 */
	public SubSystemFilterListener(SubSystemComboBox subSystemCB,
			SubSystemFilter subSystemFilter, IFilterView view) {
		this.subSystemCB = subSystemCB;
		this.subSystemFilter = subSystemFilter;
		this.view = view;
	}

	/**
	 * An item change also fires DESELECTED for the item left, so acting only on SELECTED updates
	 * and refreshes once per change.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			// The filter takes the combo box's sub system before the refresh, so the view filters
			// with the new choice.
			this.subSystemFilter.setSubSystem(subSystemCB.getSubSystem()); 
			view.refreshFilters();
		}
	}
}
