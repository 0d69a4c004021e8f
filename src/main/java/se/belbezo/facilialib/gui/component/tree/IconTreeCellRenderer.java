package se.belbezo.facilialib.gui.component.tree;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer that shows the icons of {@link IconTreeNode}s. Other nodes, and states for which a node
 * has no icon, keep the default icons.
 */
public class IconTreeCellRenderer extends DefaultTreeCellRenderer {

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		if (value instanceof IconTreeNode) {
			Icon icon = ((IconTreeNode) value).getIcon(expanded, leaf);
			if (icon != null) {
				setIcon(icon);
				setDisabledIcon(icon);
			}
		}
		return this;
	}
}
