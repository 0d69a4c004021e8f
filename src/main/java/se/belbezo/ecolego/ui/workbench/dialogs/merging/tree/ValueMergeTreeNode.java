/*
 * Merge tree node for a value, labelled from an inventory reference and drawn with badged
 * parameter images, the leaf and closed states sharing the collapsed one.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging.tree;

import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.resources.Resources;

public class ValueMergeTreeNode extends MergeDeltaTreeNode {

	public ValueMergeTreeNode(IMergeDelta delta, InventoryReference ref) {
		// A reference with no indices is labelled EcolegoLabels.DEFAULT; otherwise the label is
		// its indices as rendered by InventoryReference.toString. A null ref throws
		// NullPointerException.
		super(delta, ref.getNumberOfIndices() == 0 ? EcolegoLabels.DEFAULT : InventoryReference.toString(ref.getIndices()));

		setLeafIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ParameterCollapsed16.png"));
		setClosedIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ParameterCollapsed16.png"));
		setOpenIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/ParameterExpanded16.png"));
	}	
}
