/*
 * Folder-style tree node for a DocumentModel that can hold children, labelled with
 * EcolegoLabels.DOCUMENTS.
 */
package se.belbezo.ecolego.ui.component.tree;

import se.belbezo.ecolego.presentation.model.DocumentModel;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.tree.IconTreeNode;
import se.belbezo.facilialib.resources.Resources;

public class DocumentRepositoryTreeNode extends IconTreeNode {

	/**
	 * Label returned by toString; when it is null, the superclass's label is used instead.
	 */
	String name = EcolegoLabels.DOCUMENTS;
	
	public DocumentRepositoryTreeNode(DocumentModel value) {
		super (value, true);
		setLeafIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/FolderCollapsed16.png")); //$NON-NLS-1$
		setClosedIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/FolderCollapsed16.png")); //$NON-NLS-1$
		setOpenIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/FolderExpanded16.png")); //$NON-NLS-1$
	}

	public String toString() {
		return name == null ? super.toString() : name;
	}
}
