package se.belbezo.ecolego.ui.component.tree;

import se.belbezo.facilialib.gui.component.tree.IconTreeNode;
import se.belbezo.facilialib.resources.Resources;

/**
 * Base class for nodes where the user object represents the model for 
 * a group of data objects.
 */
public class DataObjectModelTreeNode extends IconTreeNode {

	public DataObjectModelTreeNode(Object value) {
		this(null, value);
	}

	/**
	 * Children are always allowed, so the node shows as a folder. Subclasses that set their own
	 * icons replace these.
	 */
	public DataObjectModelTreeNode(String name, Object value) {
		super(value, name, true);
		setLeafIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/FolderCollapsed16.png")); //$NON-NLS-1$
		setClosedIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/FolderCollapsed16.png")); //$NON-NLS-1$
		setOpenIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/tree/FolderExpanded16.png")); //$NON-NLS-1$
	}

}
