/*
 * Tree node for a subsystem, identified by its id and shown with model icons.
 */
package se.belbezo.ecolego.ui.component.tree;

import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.facilialib.gui.component.tree.IconTreeNode;
import se.belbezo.facilialib.resources.Resources;

public class SubSystemTreeNode extends IconTreeNode {
	public SubSystemTreeNode(String id) {
		// The id is the node's value, and the displayed name is looked up from that id.
		super(id, DataObjectFinder.getName(id), true);
		
		setLeafIcon(Resources.getImageIcon(
				"se/belbezo/ecolego/resources/images/tree/ModelCollapsed16.png"));
		setClosedIcon(Resources.getImageIcon(
				"se/belbezo/ecolego/resources/images/tree/ModelCollapsed16.png"));
		setOpenIcon(Resources.getImageIcon(
				"se/belbezo/ecolego/resources/images/tree/ModelExpanded16.png"));
	}
}
