/*
 * A mouse listener for the bookmarks tree that shows a context menu matching the current
 * selection. It shows the folder menu when the selected item is a folder, the file menu for a
 * file, and the tree menu when nothing is selected. maybePopup stores the tree, its model and the
 * selected node in fields. The delete and rename actions read those fields later, so they need a
 * popup to have been shown first. Pressed, released and clicked events all go through maybePopup,
 * because Swing platforms differ in which event is the popup trigger. A double click that is not a
 * trigger clears the selection, so the next right click shows the tree menu.
 */
package se.belbezo.ecolego.scripts.menu;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;

public class BookmarkTreePopup implements MouseListener {

	/**
	 * Replaced by the event's component on every mouse event.
	 */
	JTree bookmarkTree;
	
	JPopupMenu treePopup = new JPopupMenu();
	
	JPopupMenu folderPopup = new JPopupMenu();
	
	JPopupMenu filePopup = new JPopupMenu();
	
	/**
	 * Set when a popup is shown, then used by the delete and rename actions.
	 */
	private DefaultMutableTreeNode selectedNode;
	
	private DefaultTreeModel model;
	
	public BookmarkTreePopup(JTree jTree) {
		this.bookmarkTree = jTree;
		createTreePopup();
		createFilePopup();
		createFolderPopup();
	}
	
	/**
	 * Used by both the folder menu and the file menu, so deleting a folder also removes everything
	 * under it.
	 */
	private class DeleteItemAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			// Ask the user if he really wants to delete the item
			boolean ok = Dialogs.confirm(bookmarkTree, EcolegoMessages.getString("BookmarkTreePopup.ConfirmDialogMessage"));
			if (ok) {
				try {
					// A node without a parent makes removeNodeFromParent throw. The exception is
					// then shown through Dialogs.exception.
					model.removeNodeFromParent(selectedNode);
				} catch (Exception ex) {
					Dialogs.exception(ex);
				}
			}
		}
	}
	
	private class EditFolderAction extends AbstractAction {
		
		public void actionPerformed(ActionEvent e) {
			try {
				String name = JOptionPane.showInputDialog(bookmarkTree, EcolegoMessages.getString("BookmarkTreePopup.NewNameDialogMessage"));
				// Null means the user cancelled, so the name stays as it was. An empty string is
				// still accepted.
				if (name == null) {
					return;
				}
				ScriptMenuItem oldProject = (ScriptMenuItem) selectedNode.getUserObject();
				oldProject.setName(name);
				// Tells the model that the node changed, so the tree redraws its label with the
				// new name.
				model.nodeChanged(selectedNode);
			} catch (Exception ex) {
				Dialogs.exception(ex);
			}
		}
	}
	
	private void createFolderPopup() {
		JMenuItem addFolderItem = new JMenuItem(EcolegoMessages.getString("BookmarkTreePopup.AddFolderMenu")); 
		JMenuItem editFolderItem = new JMenuItem(EcolegoMessages.getString("BookmarkTreePopup.EditFolderMenu")); 
		JMenuItem deleteFolderItem = new JMenuItem(EcolegoMessages.getString("BookmarkTreePopup.DeleteFolderMenu")); 
		JMenuItem addFileItem = new JMenuItem(EcolegoMessages.getString("BookmarkTreePopup.AddFileMenu")); 
		// These actions hold the tree from the constructor, but they read its selection only when
		// clicked.
		addFolderItem.addActionListener(new AddFolderAction(bookmarkTree));
		editFolderItem.addActionListener(new EditFolderAction());
		deleteFolderItem.addActionListener(new DeleteItemAction());
		addFileItem.addActionListener(new AddFileAction(bookmarkTree));
		folderPopup.add(addFolderItem);
		folderPopup.add(editFolderItem);
		folderPopup.add(deleteFolderItem);
		folderPopup.add(addFileItem);
	}
	
	private void createFilePopup() {
		JMenuItem deleteFileItem = new JMenuItem(EcolegoMessages.getString("BookmarkTreePopup.DeleteFileMenu")); 
		deleteFileItem.addActionListener(new DeleteItemAction());
		filePopup.add(deleteFileItem);
	}
	
	private void createTreePopup() {
		// This item takes its label from the action's name. The other menus use their own labels
		// and add the action as a listener.
		JMenuItem addFolderItem = new JMenuItem(new AddFolderAction(bookmarkTree)); 
		treePopup.add(addFolderItem);
	}
	
	public void mouseClicked(MouseEvent e) {
		maybePopup(e) ;
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		maybePopup(e) ;
	}

	public void mouseReleased(MouseEvent e) {
		maybePopup(e) ;
	}

	private void maybePopup(MouseEvent e) {
		// The component is cast to JTree, so this listener must only be added to a tree.
		bookmarkTree = (JTree) e.getComponent() ;
		if (e.isPopupTrigger()) {
			model = (DefaultTreeModel) bookmarkTree.getModel();
			if (bookmarkTree.getSelectionCount() > 0) {
				TreePath selectionPath = bookmarkTree.getSelectionPath() ;
				// With several rows selected, getSelectionPath returns only the first, and the
				// popup is chosen from that row.
				selectedNode = (DefaultMutableTreeNode) selectionPath.getLastPathComponent() ;
				ScriptMenuItem selectedItem = (ScriptMenuItem) selectedNode.getUserObject() ;
				if (selectedItem.isFolder()) {
					folderPopup.show(bookmarkTree, e.getX(), e.getY());
				} else {
					filePopup.show(bookmarkTree, e.getX(), e.getY());	
				}
			} else {
				treePopup.show(bookmarkTree, e.getX(), e.getY());
			}
		} else {
			// Clearing the selection makes the next popup trigger fall through to the tree menu.
			if (e.getClickCount() == 2) {
				bookmarkTree.setSelectionPath(null) ;
				bookmarkTree.setSelectionPaths(null) ;
			}
		}
	}

}
