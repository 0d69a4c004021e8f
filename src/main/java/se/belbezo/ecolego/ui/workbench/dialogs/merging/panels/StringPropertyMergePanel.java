/*
 * Shows a string property as one read-only text field.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging.panels;

import javax.swing.JComponent;

import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.MergePanel;

public class StringPropertyMergePanel extends MergePanel {
	private final String label;
	
	public StringPropertyMergePanel(String title, String label, IMergeDelta delta) {
		super(title, delta);
		this.label = label;
	}
		
	public JComponent createView(Object value) {
		ChangeView cv = new ChangeView();
		// The value must be a String. A null value adds no row.
		cv.appendTextField(label, (String)value);
		return cv;
	}
}
