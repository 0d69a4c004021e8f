/*
 * Component node in the merge tree using compartment images; the leaf and closed states share the
 * collapsed image, and each image gets the delta's merge badge through the overridden setters.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging.tree;

import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.facilialib.resources.Resources;

public class ComponentMergeTreeNode extends MergeDeltaTreeNode {

	public ComponentMergeTreeNode(IMergeDelta delta, final String name) {
		super(delta, name);
		
		setLeafIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/CompartmentCollapsed16.png"));
		setClosedIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/CompartmentCollapsed16.png"));
		setOpenIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/CompartmentExpanded16.png"));
	}	
}
