/*
 * Subsystem node in the merge tree using model images; the leaf and closed states share the
 * collapsed image, the open state uses the expanded one, and each is badged with the delta's merge
 * type.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging.tree;

import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.facilialib.resources.Resources;

public class SubSystemMergeTreeNode extends MergeDeltaTreeNode {

	public SubSystemMergeTreeNode(IMergeDelta delta, final String name) {
		super(delta, name);

		setLeafIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ModelCollapsed16.png"));
		setClosedIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ModelCollapsed16.png"));
		setOpenIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ModelExpanded16.png"));
	}
}
