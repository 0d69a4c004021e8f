/*
 * Shows a font property as one row whose text is the font name, drawn in that font.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging.panels;

import java.awt.Font;

import javax.swing.JComponent;

import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.MergePanel;

public class FontPropertyMergePanel extends MergePanel {
	private final String label;
	
	public FontPropertyMergePanel(String title, String label, IMergeDelta delta) {
		super(title, delta);
		this.label = label;
	}
		
	public JComponent createView(Object value) {
		ChangeView cv = new ChangeView();
		// The value must be a java.awt.Font. A null value adds no row.
		cv.appendFontLabel(label, (Font)value);
		return cv;
	}
}
