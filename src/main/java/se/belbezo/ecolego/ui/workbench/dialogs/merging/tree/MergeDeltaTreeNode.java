/*
 * Holds an IMergeDelta as the user object of a tree node and marks every icon set on it with a
 * badge for the delta's type. Subclasses set their icons after this constructor runs, and the
 * overridden setters pass each image through addMergeIcon before IconTreeNode stores it.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging.tree;

import javax.swing.Icon;

import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.facilialib.gui.component.tree.IconTreeNode;
import se.belbezo.facilialib.gui.util.CompositeIcon;
import se.belbezo.facilialib.resources.Resources;

public class MergeDeltaTreeNode extends IconTreeNode {

	final private static Icon ADDED_ICON = Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/MergeAdded8.png");
	final private static Icon REMOVED_ICON = Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/MergeRemoved8.png");
	final private static Icon REPLACED_ICON = Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/MergeReplaced8.png");
	
	public MergeDeltaTreeNode(IMergeDelta delta, final String name) {
		// The third argument is true only when the delta type is CHANGED.
		super(delta, name, delta.getType() == IMergeDelta.Type.CHANGED);
	}
	
	public Icon addMergeIcon(Icon icon) {
		
		CompositeIcon composite = new CompositeIcon();
		
		composite.addIcon(icon, 0);
		
		// ADDED, REMOVED and REPLACED each add their badge at position 2 over the base icon at 0;
		// any other type, CHANGED included, leaves the composite with only the base icon.
		switch (getType()) {
		case ADDED:
			composite.addIcon(ADDED_ICON, 2);
			break;
		case REMOVED:
			composite.addIcon(REMOVED_ICON, 2);
			break;
		case REPLACED:
			composite.addIcon(REPLACED_ICON, 2);
			break;
		default:
			break;
		}
		
		return composite;
	}
	
	public IMergeDelta getDelta() {
		return (IMergeDelta) getUserObject();
	}
	
	public IMergeDelta.Type getType() {
		return getDelta().getType();
	}

	public void setClosedIcon(Icon closedIcon) {
		super.setClosedIcon(addMergeIcon(closedIcon));
	}
	
	public void setLeafIcon(Icon leafIcon) {
		super.setLeafIcon(addMergeIcon(leafIcon));
	}
	
	public void setOpenIcon(Icon openIcon) {
		super.setOpenIcon(addMergeIcon(openIcon));
	}
}
