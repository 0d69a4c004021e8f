/*
 * Rank node in the merge tree using component images: the leaf and closed states share the
 * collapsed image, the open state uses the expanded one, and each is badged by delta type.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging.tree;

import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.facilialib.resources.Resources;

public class RankMergeTreeNode extends MergeDeltaTreeNode {

	public RankMergeTreeNode(IMergeDelta delta, final String name) {
		super(delta, name);
		
		setLeafIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ComponentCollapsed16.png"));
		setClosedIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ComponentCollapsed16.png"));
		setOpenIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ComponentExpanded16.png"));
	}	
}
