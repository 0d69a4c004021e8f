/*
 * Reviewer-comment node in the merge tree that uses the same reviewer images as
 * ReviewerMergeTreeNode, with the leaf and closed states sharing the collapsed image and each
 * image getting the delta's merge badge.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging.tree;

import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.facilialib.resources.Resources;

public class ReviewerCommentMergeTreeNode extends MergeDeltaTreeNode {

	public ReviewerCommentMergeTreeNode(IMergeDelta delta, final String name) {
		super(delta, name);
		
		setLeafIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ReviewerCollapsed16.png"));
		setClosedIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ReviewerCollapsed16.png"));
		setOpenIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ReviewerExpanded16.png"));	
	}
}
