/*
 * Project node in the merge tree: the leaf state shows the closed-project image, while the closed
 * and open states use open-project images, and each image carries the delta's merge badge.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging.tree;

import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.facilialib.resources.Resources;

public class ProjectMergeTreeNode extends MergeDeltaTreeNode {

	public ProjectMergeTreeNode(IMergeDelta delta, final String name) {
		super(delta, name);
		
		setLeafIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ClosedProjectLeaf16.png"));
		setClosedIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/OpenProjectCollapsed16.png"));
		setOpenIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/OpenProjectExpanded16.png"));
	}	
}
