/*
 * Folder-style tree node for an index list that can hold children. Lists for which
 * DomainUtil.isBuiltIn returns true are drawn in bold, so built-in lists stand apart from the
 * others in the tree.
 */
package se.belbezo.ecolego.ui.component.tree;

import java.awt.Font;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.facilialib.gui.component.tree.IconTreeNode;
import se.belbezo.facilialib.resources.Resources;

public class IndexListTreeNode extends IconTreeNode {

	public IndexListTreeNode(EcolegoIndexList value) {
		super(value, true);
		this.setLeafIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/FolderCollapsed16.png")); //$NON-NLS-1$
		this.setClosedIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/FolderCollapsed16.png")); //$NON-NLS-1$
		this.setOpenIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/FolderExpanded16.png")); //$NON-NLS-1$
		if (DomainUtil.isBuiltIn(value)) {
			this.setFontStyle(Font.BOLD);
		}
	}

}
