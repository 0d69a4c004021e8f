/*
 * Shows a colour property as a single colour swatch row.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging.panels;

import java.awt.Color;

import javax.swing.JComponent;

import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.MergePanel;

public class ColorPropertyMergePanel extends MergePanel {
	private final String label;
	
	public ColorPropertyMergePanel(String title, String label, IMergeDelta delta) {
		super(title, delta);
		this.label = label;
	}
		
	public JComponent createView(Object value) {
		ChangeView cv = new ChangeView();
		// The value must be a java.awt.Color. A null value adds no row.
		cv.appendColorLabel(label, (Color)value);
		return cv;
	}
}
