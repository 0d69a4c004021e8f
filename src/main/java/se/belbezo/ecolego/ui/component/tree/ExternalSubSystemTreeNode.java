/*
 * Tree node for an external subsystem that can hold children. It uses the collapsed external-model
 * icon as a leaf and when closed, and the expanded one when open. The one-argument form passes a
 * null name to IconTreeNode.
 */
package se.belbezo.ecolego.ui.component.tree;

import se.belbezo.ecolego.domain.ExternalSubSystem;
import se.belbezo.facilialib.gui.component.tree.IconTreeNode;
import se.belbezo.facilialib.resources.Resources;

public class ExternalSubSystemTreeNode extends IconTreeNode {

	public ExternalSubSystemTreeNode(ExternalSubSystem value) {
		this(value, null);
	}

	public ExternalSubSystemTreeNode(ExternalSubSystem value, String name) {
		super(value, name, true);
		this.setClosedIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ExternalModelCollapsed16.png")); //$NON-NLS-1$
		this.setLeafIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ExternalModelCollapsed16.png")); //$NON-NLS-1$
		this.setOpenIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ExternalModelExpanded16.png")); //$NON-NLS-1$

	}

}
