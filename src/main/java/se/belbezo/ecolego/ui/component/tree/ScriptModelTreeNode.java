/*
 * Folder-style tree node for a script model, whose text comes from a localized label.
 */
package se.belbezo.ecolego.ui.component.tree;

import se.belbezo.ecolego.domain.model.ScriptModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.gui.component.tree.IconTreeNode;
import se.belbezo.facilialib.resources.Resources;

public class ScriptModelTreeNode extends IconTreeNode {
	/**
	 * Looked up once per node when the node is created.
	 */
	String name = EcolegoMessages.getString("ScriptModelTreeNode.Label");
	public ScriptModelTreeNode(ScriptModel value) {
		super(value, true);
		setLeafIcon(Resources.getImageIcon(
				"se/belbezo/ecolego/resources/images/tree/FolderCollapsed16.png"));
		setClosedIcon(Resources.getImageIcon(
				"se/belbezo/ecolego/resources/images/tree/FolderCollapsed16.png"));
		setOpenIcon(Resources.getImageIcon(
				"se/belbezo/ecolego/resources/images/tree/FolderExpanded16.png"));
	}
	
	@Override
	public String toString() {
		// If no label text is found, the node falls back to the base class's text.
		return (name == null ? super.toString() : name);
	}
}
