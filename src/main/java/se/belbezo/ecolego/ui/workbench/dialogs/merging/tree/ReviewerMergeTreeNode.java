/*
 * Reviewer node in the merge tree: the leaf and closed states share the collapsed reviewer image,
 * the open state uses the expanded one, and the inherited setters add the delta's merge badge.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging.tree;

import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.facilialib.resources.Resources;

public class ReviewerMergeTreeNode extends MergeDeltaTreeNode {

	public ReviewerMergeTreeNode(IMergeDelta delta, final String name) {
		super(delta, name);
		
		setLeafIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ReviewerCollapsed16.png"));
		setClosedIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ReviewerCollapsed16.png"));
		setOpenIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ReviewerExpanded16.png"));	
	}
}
