/*
 * A Swing action that asks the user to pick a Java file and adds it to the bookmarks tree as a
 * node that cannot have children, holding a ScriptMenuItem for that file. The parent node is found
 * from the tree's selection at the moment the action runs. The constructor casts the tree's model
 * to DefaultTreeModel, so the action works only on trees built with that model.
 */
package se.belbezo.ecolego.scripts.menu;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class AddFileAction extends AbstractAction {

	private DefaultTreeModel treeModel = null;

	/**
	 * Set again on each run and not used between runs.
	 */
	private DefaultMutableTreeNode selectedNode = null;

	private JTree bookmarksTree = null;

	public AddFileAction(JTree bookmarksTree) {
		super(EcolegoMessages.getString("AddFileAction.Name"));
		this.bookmarksTree = bookmarksTree;
		treeModel = (DefaultTreeModel) bookmarksTree.getModel();
	}

	public void actionPerformed(ActionEvent e) {
		File file = FileChooserUtil.showOpenFileChooserDialog(Workbench
				.getFrame(), new FileFilter[] { FileChooserUtil.JAVA_FILE_FILTER });
		if (file != null) {
			ScriptMenuItem item = new ScriptMenuItem();
			item.setFile(file);
			DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode();
			// This marks the node as a file. AddFolderAction and this action both check
			// getAllowsChildren and send new nodes to the parent of such a node.
			treeNode.setAllowsChildren(false);
			treeNode.setUserObject(item);
			// The selection is read at click time. The file goes first (index 0) under the
			// selected node (its parent when the selected node is a file), or under the root
			// when nothing is selected.
			TreePath selectionPath = bookmarksTree.getSelectionPath();
			if (selectionPath != null) {
				selectedNode = (DefaultMutableTreeNode) selectionPath
						.getLastPathComponent();
				if (!selectedNode.getAllowsChildren()) {
					selectedNode = (DefaultMutableTreeNode) selectedNode.getParent();
				}
			} else {
				selectedNode = null;
			}
			// A failed insert is only printed, and the dialog choice is lost.
			try {
				if (selectedNode != null) {
					treeModel.insertNodeInto(treeNode, selectedNode, 0);
				} else {
					DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel
							.getRoot();
					treeModel.insertNodeInto(treeNode, root, 0);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
