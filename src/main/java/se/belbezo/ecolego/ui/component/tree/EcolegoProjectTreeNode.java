/*
 * Tree node for a project that can hold children. It shows a closed-project icon as a leaf and
 * open-project icons when collapsed or expanded.
 */
package se.belbezo.ecolego.ui.component.tree;

import se.belbezo.facilialib.gui.component.tree.IconTreeNode;
import se.belbezo.facilialib.resources.Resources;

public class EcolegoProjectTreeNode extends IconTreeNode {

	public EcolegoProjectTreeNode(Object p) {
		super(p, true);
		setIcons();

	}

	private void setIcons() {
		this.setLeafIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ClosedProjectLeaf16.png")); //$NON-NLS-1$
		this.setClosedIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/OpenProjectCollapsed16.png")); //$NON-NLS-1$
		this.setOpenIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/OpenProjectExpanded16.png")); //$NON-NLS-1$
	}

}
