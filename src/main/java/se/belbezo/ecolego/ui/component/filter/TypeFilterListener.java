/*
 * Passes the type chosen in a combo box to a TypeFilter and asks the view to re-apply its filters.
 */
package se.belbezo.ecolego.ui.component.filter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

import se.belbezo.ecolego.ui.workbench.views.IFilteredView;

/**
 * Calls {@link TypeFilter#setType(String)} with the item selected in
 * {@link #typeCB} and refreshes the view's filters
 * 
 */
public class TypeFilterListener implements ItemListener {

	TypeFilter typeFilter;
	JComboBox typeCB;
	IFilteredView view;

	public TypeFilterListener(JComboBox typeCB, IFilteredView view, TypeFilter typeFilter) {
		this.typeFilter = typeFilter;
		this.typeCB = typeCB;
		this.view = view;
	}

	public void itemStateChanged(ItemEvent e) {
		// Only the SELECTED event acts, so the DESELECTED event for the old item does not cause a
		// second refresh.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			// Assumes the combo box holds Strings; a null selection becomes ALL_TYPES inside
			// setType.
			String type = (String) typeCB.getSelectedItem();
			this.typeFilter.setType(type);
			view.refreshFilters(); 
		}
	}
}
