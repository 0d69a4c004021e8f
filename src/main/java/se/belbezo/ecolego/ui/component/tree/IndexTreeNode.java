/*
 * Tree node for an output reference that can hold children. It is labelled with the last element
 * of the reference's indices and shown with parameter icons.
 */
package se.belbezo.ecolego.ui.component.tree;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.facilialib.gui.component.tree.IconTreeNode;
import se.belbezo.facilialib.resources.Resources;

public class IndexTreeNode extends IconTreeNode {

	public IndexTreeNode(OutputReference ref) {
		// For example, indices {a, b, c} give the label c.
		super(ref, ref.getIndices()[ref.getIndices().length - 1], true);
		this.setLeafIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ParameterCollapsed16.png")); //$NON-NLS-1$
		this.setClosedIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ParameterCollapsed16.png")); //$NON-NLS-1$
		this.setOpenIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ParameterExpanded16.png")); //$NON-NLS-1$
	}
}
