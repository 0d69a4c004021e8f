/*
 * Parameter node in the merge tree: its leaf, collapsed and expanded states each get their own
 * parameter image, and the inherited setters badge every image with the delta's merge type.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging.tree;

import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.facilialib.resources.Resources;

public class ParameterMergeTreeNode extends MergeDeltaTreeNode {

	public ParameterMergeTreeNode(IMergeDelta delta, final String name) {
		super(delta, name);
		
		setLeafIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ParameterLeaf16.png"));
		setClosedIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ParameterCollapsed16.png"));
		setOpenIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ParameterExpanded16.png"));
	}	
}
