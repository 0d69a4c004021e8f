/*
 * Folder-style tree node for a FunctionModel that can hold children, labelled with
 * EcolegoLabels.FUNCTIONS.
 */
package se.belbezo.ecolego.ui.component.tree;

import se.belbezo.ecolego.domain.model.FunctionModel;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.tree.IconTreeNode;
import se.belbezo.facilialib.resources.Resources;

public class FunctionModelTreeNode extends IconTreeNode {

	/**
	 * Label returned by toString; when it is null, IconTreeNode's own label is used instead.
	 */
	String name = EcolegoLabels.FUNCTIONS;
	
	public FunctionModelTreeNode(FunctionModel value) {
		super (value, true);
		setLeafIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/FolderCollapsed16.png")); //$NON-NLS-1$
		setClosedIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/FolderCollapsed16.png")); //$NON-NLS-1$
		setOpenIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/FolderExpanded16.png")); //$NON-NLS-1$
	}
	
	@Override
	public String toString() {
		return name == null ? super.toString() : name;
	}
	
}
