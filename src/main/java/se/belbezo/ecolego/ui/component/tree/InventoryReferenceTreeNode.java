/*
 * Tree node for an inventory reference, showing one inventory-reference icon in every state.
 * Unless a name is given, the label comes from getName. The one-argument form makes a node that
 * takes no children.
 */
package se.belbezo.ecolego.ui.component.tree;

import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.tree.IconTreeNode;
import se.belbezo.facilialib.resources.Resources;

public class InventoryReferenceTreeNode extends IconTreeNode {

	public InventoryReferenceTreeNode(InventoryReference ref) {
		this(ref, false);
	}

	public InventoryReferenceTreeNode(InventoryReference ref, boolean allowsChildren) {
		this(ref, getName(ref), allowsChildren);
	}

	public InventoryReferenceTreeNode(InventoryReference ref, String name, boolean allowsChildren) {
		super(ref, name, allowsChildren);
		this.setLeafIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/InventoryReferenceCollapsed16.png")); //$NON-NLS-1$
		this.setClosedIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/InventoryReferenceCollapsed16.png")); //$NON-NLS-1$
		this.setOpenIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/InventoryReferenceCollapsed16.png")); //$NON-NLS-1$
	} 
	
	private static String getName(final InventoryReference ref) {
		String[] inds = InventoryReference.getIndexIds(ref.toString());
		// The label is the last index id parsed from the reference's string form; for example, ids
		// {x, y} give y. When there are no ids, the inventory's string is used.
		return inds.length > 0 ? inds[inds.length-1] : ref.getInventory().toString();
	}
}
