/*
 * Transfer node in the merge tree; the leaf and closed states share the collapsed transfer image,
 * the open state uses the expanded one, and each gets the delta's merge badge.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging.tree;

import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.facilialib.resources.Resources;

public class ProcessMergeTreeNode extends MergeDeltaTreeNode {

	public ProcessMergeTreeNode(IMergeDelta delta, final String name) {
		super(delta, name);
		
		setLeafIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/TransferCollapsed16.png"));
		setClosedIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/TransferCollapsed16.png"));
		setOpenIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/TransferExpanded16.png"));
	}
}
