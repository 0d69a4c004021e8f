package se.belbezo.facilialib.gui.component.tree;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer that shows the icons and font style of {@link IconTreeNode}s. Other nodes, and states for which a node
 * has no icon, keep the default icons.
 */
public class IconTreeCellRenderer extends DefaultTreeCellRenderer {

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		// The font is set on every call, because the renderer is shared by all rows.
		setFont(tree.getFont());
		if (value instanceof IconTreeNode) {
			IconTreeNode node = (IconTreeNode) value;
			if (node.getFontStyle() != Font.PLAIN && tree.getFont() != null) {
				setFont(tree.getFont().deriveFont(node.getFontStyle()));
			}
			Icon icon = node.getIcon(expanded, leaf);
			if (icon != null) {
				setIcon(icon);
				setDisabledIcon(icon);
			}
		}
		return this;
	}
}
