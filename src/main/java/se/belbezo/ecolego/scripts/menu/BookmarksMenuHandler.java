/*
 * Keeps the bookmarks tree and builds a JMenu from it, with a submenu for each folder and a
 * ScriptFileAction for each file. The tree model is saved as JavaBeans XML in bookmarks.xml in the
 * working directory. The constructor reads that file, or falls back to an empty tree, and hands
 * the result to setBookmarks. setBookmarks hides the root, rebuilds the menu by walking the tree
 * recursively, and writes the model back to the file. Every setBookmarks call both rebuilds the
 * menu and stores the file. readx builds a fixed sample tree instead.
 */
package se.belbezo.ecolego.scripts.menu;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;

public class BookmarksMenuHandler {

	private JTree bookmarksTree;

	final private JMenu bookmarksMenu = new JMenu(EcolegoMessages
			.getString("BookmarksMenuHandler.BookmarksLabel"));

	public JMenu getBookmarksMenu() {
		return bookmarksMenu;
	}

	public JTree getBookmarks() {
		return bookmarksTree;
	}

	/**
	 * The menu is emptied before it is rebuilt, so entries are not doubled. The store runs last,
	 * so a failed write still leaves the rebuilt menu.
	 */
	public void setBookmarks(JTree bookmarks) throws Exception {
		this.bookmarksTree = bookmarks;
		bookmarksTree.setRootVisible(false);
		bookmarksMenu.removeAll();
		createBookmarksMenu();
		store();
	}

	public BookmarksMenuHandler() {
		try {
			read();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any failure to open, decode or cast the file contents leads to a new empty tree. That tree
	 * is also written out at once through setBookmarks.
	 */
	public void read() throws Exception {
		TreeModel model;
		try {
			BufferedInputStream is = new BufferedInputStream(
					new FileInputStream("bookmarks.xml"));
			XMLDecoder xmlIn = new XMLDecoder(is);
			try {
				model = (TreeModel) xmlIn.readObject();
			} finally {
				xmlIn.close();
			}
		} catch (Exception e) {
			System.out.println("Found no bookmarks file");
			DefaultMutableTreeNode root = new DefaultMutableTreeNode(
					EcolegoMessages.getString("BookmarksMenuHandler.BookmarksLabel"));
			// Passing true makes leaf status follow getAllowsChildren. An empty folder then
			// becomes an empty submenu, not a menu item.
			DefaultTreeModel treeModel = new DefaultTreeModel(root, true);
			model = treeModel;
		}
		setBookmarks(new JTree(model));
	}

	public void readx() throws Exception {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(
				EcolegoMessages.getString("BookmarksMenuHandler.BookmarksLabel"));
		DefaultTreeModel treeModel = new DefaultTreeModel(root, true);
		// Indices 0 to 2 become file entries test0 to test2. Indices 3 and 4 become folders with
		// the default folder label.
		for (int i = 0; i < 5; i++) {
			File file = new File("c:\\temp\\test" + i + ".java");
			ScriptMenuItem item = new ScriptMenuItem();
			if (i > 2) {
				item.setName(EcolegoLabels.FOLDER);
				item.setFolder(true);
			} else {
				item.setFile(file);
			}
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
			if (!item.isFolder()) {
				node.setAllowsChildren(false);
			}
			root.add(node);
		}
		setBookmarks(new JTree(treeModel));
	}

	/**
	 * Recurses once per folder level, adding children in model order. Leaves become
	 * ScriptFileAction items and other nodes become submenus, each with the item's tooltip.
	 */
	private void iterate(TreeModel model, Object o, JMenu projectScriptsMenu) {
		int count = model.getChildCount(o);
		for (int i = 0; i < count; i++) {
			Object child = model.getChild(o, i);
			if (model.isLeaf(child)) {
				ScriptMenuItem scriptItem = (ScriptMenuItem) ((DefaultMutableTreeNode) model
						.getChild(o, i)).getUserObject();
				projectScriptsMenu.add(
						new ScriptFileAction(scriptItem.getName(), scriptItem))
						.setToolTipText(scriptItem.getToolTip());
			} else {
				ScriptMenuItem scriptItem = (ScriptMenuItem) ((DefaultMutableTreeNode) model
						.getChild(o, i)).getUserObject();
				JMenu subMenu = new JMenu(scriptItem.getName());
				subMenu.setToolTipText(scriptItem.getToolTip());
				projectScriptsMenu.add(subMenu);
				iterate(model, child, subMenu);
			}
		}
	}

	public void createBookmarksMenu() {
		DefaultTreeModel treeModel = (DefaultTreeModel) bookmarksTree
				.getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel
				.getRoot();
		iterate(treeModel, root, bookmarksMenu);
	}

	/**
	 * The whole model is written, and the file is overwritten each time.
	 */
	public void store() throws Exception {
		XMLEncoder out = new XMLEncoder(new BufferedOutputStream(
				new FileOutputStream("bookmarks.xml")));
		out.writeObject(bookmarksTree.getModel());
		out.close();
		System.out.println("BookmarksMenu.store()");
	}

	/**
	 * Shows the bookmarks menu alone in a small dialog's menu bar.
	 */
	public static void main(String[] args) throws Exception {
		JDialog dialog = new JDialog();
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JMenuBar bar = new JMenuBar();
		BookmarksMenuHandler bookmarks = new BookmarksMenuHandler();
		bar.add(bookmarks.getBookmarksMenu());
		dialog.setJMenuBar(bar);
		dialog.setSize(200, 200);
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
	}

}
