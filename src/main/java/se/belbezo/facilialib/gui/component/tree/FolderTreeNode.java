package se.belbezo.facilialib.gui.component.tree;

import javax.swing.UIManager;

/**
 * Tree node drawn with the look and feel's folder icons in every state.
 */
public class FolderTreeNode extends IconTreeNode {

	public FolderTreeNode(Object userObject, boolean allowsChildren) {
		super(userObject, allowsChildren);
		setClosedIcon(UIManager.getIcon("Tree.closedIcon"));
		setOpenIcon(UIManager.getIcon("Tree.openIcon"));
		// An empty folder still looks like a folder.
		setLeafIcon(UIManager.getIcon("Tree.closedIcon"));
	}
}
