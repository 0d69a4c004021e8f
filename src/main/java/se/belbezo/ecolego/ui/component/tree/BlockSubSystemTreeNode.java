/*
 * Tree node for a subsystem. It starts with the folder icons of DataObjectModelTreeNode; for a
 * subsystem that is not the root, icons looked up by its class replace them.
 */
package se.belbezo.ecolego.ui.component.tree;

import javax.swing.Icon;

import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.resources.Resources;

public class BlockSubSystemTreeNode extends DataObjectModelTreeNode {

	public BlockSubSystemTreeNode(final ISubSystem model) {
		this(model, null);
	}

	public BlockSubSystemTreeNode(final ISubSystem model, String name) {
		super(name, model);
		// A null or root model keeps the folder icons, and a failed icon lookup is logged and
		// leaves them too.
		if (model != null && !model.isRoot()) {
			Class<? extends IDataObject> type = (Class<? extends IDataObject>) model.getClass();

			try {
				Icon collapsed = Resources.getImageIcon(DataObjectFactory.getCollapsedTreeIcon(type));
				Icon expanded = Resources.getImageIcon(DataObjectFactory.getExpandedTreeIcon(type));

				// Leaves use the expanded icon, the same as in DataObjectTreeNode.
				this.setLeafIcon(expanded);
				this.setClosedIcon(collapsed);
				this.setOpenIcon(expanded);
			} catch (Exception e) {
				Resources.log("Tree node", e);
			}
		}
	}

}
