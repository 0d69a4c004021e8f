package se.belbezo.facilialib.gui.component.tree;

import java.awt.Font;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node with its own display name, font style and icons for the open, closed and leaf states.
 * Icons left null fall back to the renderer's defaults.
 */
public class IconTreeNode extends DefaultMutableTreeNode {

	private String name;
	private Icon openIcon;
	private Icon closedIcon;
	private Icon leafIcon;
	private int fontStyle = Font.PLAIN;

	public IconTreeNode(Object userObject) {
		this(userObject, null, true);
	}

	public IconTreeNode(Object userObject, boolean allowsChildren) {
		this(userObject, null, allowsChildren);
	}

	/**
	 * @param name the display name; null shows the user object's text.
	 */
	public IconTreeNode(Object userObject, String name, boolean allowsChildren) {
		super(userObject, allowsChildren);
		this.name = name;
	}

	/**
	 * @return the display name, or the user object's text when no name is set.
	 */
	public String getName() {
		if (name != null) {
			return name;
		}
		return getUserObject() == null ? "" : getUserObject().toString();
	}

	public void setName(String name) {
		this.name = name;
	}

	public Icon getOpenIcon() {
		return openIcon;
	}

	public void setOpenIcon(Icon openIcon) {
		this.openIcon = openIcon;
	}

	public Icon getClosedIcon() {
		return closedIcon;
	}

	public void setClosedIcon(Icon closedIcon) {
		this.closedIcon = closedIcon;
	}

	public Icon getLeafIcon() {
		return leafIcon;
	}

	public void setLeafIcon(Icon leafIcon) {
		this.leafIcon = leafIcon;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	/**
	 * @param fontStyle the style of the node's text, e.g. {@link Font#BOLD}.
	 */
	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	/**
	 * @return the icon for the given state, or null if none is set for it.
	 */
	public Icon getIcon(boolean expanded, boolean leaf) {
		if (leaf) {
			return leafIcon;
		}
		return expanded ? openIcon : closedIcon;
	}

	@Override
	public String toString() {
		return getName();
	}
}
