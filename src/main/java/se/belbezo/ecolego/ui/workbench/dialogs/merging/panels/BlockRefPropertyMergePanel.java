/*
 * Shows a property whose value is a block as one read-only text field holding that block's display
 * name.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging.panels;

import javax.swing.JComponent;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.MergePanel;

public class BlockRefPropertyMergePanel extends MergePanel {
	private final String label;
	
	public BlockRefPropertyMergePanel(String title, String label, IMergeDelta delta) {
		super(title, delta);
		this.label = label;
	}
		
	public JComponent createView(Object value) {
		ChangeView cv = new ChangeView();
		// The value must be an IBlock; only its display name is shown.
		cv.appendTextField(label, ((IBlock)value).getDisplayName());
		return cv;
	}
}
