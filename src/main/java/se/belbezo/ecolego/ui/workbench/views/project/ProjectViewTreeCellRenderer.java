/*
 * Renders project tree nodes by first letting the icon renderer configure the label, then
 * overriding its text and colour for nodes that wrap a data object.
 */
package se.belbezo.ecolego.ui.workbench.views.project;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.tree.IconTreeCellRenderer;

/**
 * Renders the project tree: data objects by their display name, and disabled ones in grey.
 */
public class ProjectViewTreeCellRenderer extends IconTreeCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		// Only DefaultMutableTreeNode values are unwrapped; any other node keeps what the base
		// renderer set.
		Object userObject = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : null;
		if (userObject instanceof IDataObject) {
			IDataObject object = (IDataObject) userObject;
			setText(RendererUtil.getDisplayName(object));
			// Selected rows keep the selection colour; grey marks only unselected objects that are
			// not implicitly enabled.
			if (!selected && !object.isImplicitlyEnabled()) {
				setForeground(Color.GRAY);
			}
		}
		return this;
	}
}
