/*
 * A Swing action that adds a folder node to the bookmarks tree. The folder takes a default name
 * from the message resources and allows children. It is appended as the last child of the selected
 * folder, or of the selected file's parent, or of the root when nothing is selected.
 */
package se.belbezo.ecolego.scripts.menu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import se.belbezo.ecolego.resources.EcolegoMessages;

public class AddFolderAction extends AbstractAction {
	
	private DefaultTreeModel treeModel = null ;
	
	private DefaultMutableTreeNode selectedNode = null ;
	
	private JTree bookmarksTree = null ;

	public AddFolderAction(JTree bookmarksTree) {
		super(EcolegoMessages.getString("AddFolderAction.Name"));
		this.bookmarksTree = bookmarksTree;
		treeModel = (DefaultTreeModel) bookmarksTree.getModel() ; 
	}

	public void actionPerformed(ActionEvent e) {
		String newFolder = EcolegoMessages.getString("AddFolderAction.NewFolderName");
		ScriptMenuItem item = new ScriptMenuItem();
		item.setName(newFolder);
		DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode();
		treeNode.setUserObject(item);
		// Allowing children lets later file and folder inserts pick this node as their parent.
		treeNode.setAllowsChildren(true);
		TreePath selectionPath = bookmarksTree.getSelectionPath() ;
		if (selectionPath != null) {
			selectedNode = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
			if (!selectedNode.getAllowsChildren()) {
				selectedNode = (DefaultMutableTreeNode) selectedNode.getParent();
			}
		} else {
			selectedNode = null;
		}
		try {
			if (selectedNode != null) {
				// The index equals the child count, so the folder goes after all existing
				// siblings. With three children it lands at index 3.
				treeModel.insertNodeInto(treeNode, selectedNode, selectedNode.getChildCount());
			} else {
				DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
				treeModel.insertNodeInto(treeNode, root, root.getChildCount());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
