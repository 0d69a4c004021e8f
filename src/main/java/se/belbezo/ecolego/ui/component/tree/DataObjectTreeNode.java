/*
 * Tree node for a single data object, with icons chosen by the object's class and a label from
 * RendererUtil.getDisplayName. The one-argument form makes a node that takes no children.
 */
package se.belbezo.ecolego.ui.component.tree;

import javax.swing.Icon;

import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.tree.IconTreeNode;
import se.belbezo.facilialib.resources.Resources;

public class DataObjectTreeNode extends IconTreeNode {

	public DataObjectTreeNode(final IDataObject value) {
		this(value, null, false);
	}

	public DataObjectTreeNode(final IDataObject value, final String name, boolean allowsChildren) {
		super(value, name, allowsChildren);

		// The value's runtime class selects the icons, so each subclass can map to its own.
		Class<? extends IDataObject> type = (Class<? extends IDataObject>) value.getClass();

		// A failed icon lookup is logged, and the node keeps the icons it already had.
		try {
			Icon collapsed = Resources.getImageIcon(DataObjectFactory.getCollapsedTreeIcon(type));
			Icon expanded = Resources.getImageIcon(DataObjectFactory.getExpandedTreeIcon(type));

			this.setLeafIcon(expanded);
			this.setClosedIcon(collapsed);
			this.setOpenIcon(expanded);
		} catch (Exception e) {
			Resources.log("Tree node", e);
		}
	}

	@Override
	public String toString() {
		// The label is rebuilt from the user object on each call; the name given to the
		// constructor does not affect it.
		return RendererUtil.getDisplayName((IDataObject) getUserObject(), false);
	}

}
