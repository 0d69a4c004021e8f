/*
 * Folder node in the merge tree with collapsed and expanded folder images, each badged by delta
 * type; no leaf icon is set here.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging.tree;

import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.facilialib.resources.Resources;

public class FolderMergeTreeNode extends MergeDeltaTreeNode {

	public FolderMergeTreeNode(IMergeDelta delta, final String name) {
		super(delta, name);
		
		setClosedIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/FolderCollapsed16.png"));
		setOpenIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/FolderExpanded16.png"));
	}
}
