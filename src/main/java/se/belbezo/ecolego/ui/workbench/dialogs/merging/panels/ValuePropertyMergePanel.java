/*
 * Shows one side of a merge delta for a single value property as a labelled text field built from
 * the value's string form.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging.panels;

import javax.swing.JComponent;

import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.MergePanel;

public class ValuePropertyMergePanel extends MergePanel {

	final private String label;
	
	public ValuePropertyMergePanel(String name, String label, IMergeDelta delta) {
		super(name, delta);
		
		this.label = label;
	}
	
	public JComponent createView(Object value) {

		final ChangeView view = new ChangeView();
		
		// A null value throws NullPointerException here, since toString is called on it directly.
		view.appendTextField(label, value.toString());
		
		return view;
	}
}
