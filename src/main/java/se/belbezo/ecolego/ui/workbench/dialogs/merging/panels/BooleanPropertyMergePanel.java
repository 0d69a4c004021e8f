/*
 * Shows a boolean property as one read-only check box, titled with the block name and labelled
 * with the given label.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging.panels;

import javax.swing.JComponent;

import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.MergePanel;

public class BooleanPropertyMergePanel extends MergePanel {
	private final String label;
	
	public BooleanPropertyMergePanel(String title, String label, IMergeDelta delta) {
		super(title, delta);
		this.label = label;
	}
		
	public JComponent createView(Object value) {
		ChangeView cv = new ChangeView();
		// A null value adds no row, because appendCheckBox ignores null.
		cv.appendCheckBox(label, (Boolean)value);
		return cv;
	}
}
