/*
 * Extends the block view for a connection block by adding its source and target to the identity
 * rows.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging.panels;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.ecolego.ui.component.EcolegoLabels;

public class ProcessMergePanel extends BlockMergePanel {

	public ProcessMergePanel(IMergeDelta delta) {
		super(delta);
	}
	
	/**
	 * Source and target rows follow the name and sub-system rows. The block must be an IConnection
	 * with a non-null source and target, or the casts and calls fail.
	 */
	protected void buildIdentityForm(ChangeView cv, IBlock block) {
		super.buildIdentityForm(cv, block);
		cv.appendTextField(EcolegoLabels.SOURCE, 
			((IConnection)block).getSource().getDisplayName());
		cv.appendTextField(EcolegoLabels.TARGET, 
				((IConnection)block).getTarget().getDisplayName());
	}
}
