/*
 * Shows a modal dialog of the repository tree from the client's location, filling folder nodes
 * only as they are expanded, and turns the user's choice into an entry to open or save to.
 * showBrowser connects the shared SVNClient and builds a Browser, whose constructor loads the
 * root's children. It then blocks on the dialog until OK or Cancel disposes it, and reads the
 * confirmed flag, the tree selection and, when saving, the name field. checkoutFile and commitFile
 * pass straight through to the same client.
 */
package se.belbezo.facilialib.ui.svn;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;

import se.belbezo.facilialib.io.svn.SVNClient;
import se.belbezo.facilialib.resources.Resources;

/**
 * A dialog that browses the connected repository (see {@link SVNClient}) as a tree of folders and
 * the files the filter accepts, and the checkout and commit of single files.
 */
public class SVNBrowser
{
	private SVNBrowser()
	{
	}

	/**
	 * Lets the user pick an entry; null when cancelled.
	 */
	public static SVNDirEntry showBrowser(String title, SVNFilter filter) throws SVNException
	{
		return showBrowser(title, filter, null, null);
	}

	/**
	 * Lets the user pick a folder and a file name to save as, starting with the suggested name
	 * (suggestedPath, the previous URL path, is not used for browsing). The result is the chosen
	 * entry, or for a new name an entry of revision -1; null when cancelled.
	 */
	public static SVNDirEntry showBrowser(String title, SVNFilter filter, String suggestedName, String suggestedPath)
			throws SVNException
	{
		SVNClient client = SVNClient.getInstance();
		client.connect();
		SVNURL root = client.getRepositoryRoot();
		SVNDirEntry rootEntry = client.getLatestEntry(client.getLocation().getPath());
		if (rootEntry == null)
			throw new SVNException(SVNErrorMessage.create(SVNErrorCode.ENTRY_NOT_FOUND, "{0} is not in the repository", new Object[] { client.getLocation() }));
		Browser browser = new Browser(title, filter, rootEntry, suggestedName);
		// The dialog is application-modal, so this call returns only after a button listener
		// disposes it, and the fields read below hold the user's final choice.
		browser.dialog.setVisible(true);
		if (!browser.confirmed)
			return null;
		SVNDirEntry selected = browser.getSelectedEntry();
		// Open mode has no name field, so the selection is the answer; it is null when nothing is
		// selected.
		if (suggestedName == null)
			return selected;
		String name = browser.nameField.getText().trim();
		if (name.length() == 0)
			return null;
		// With nothing selected, the typed name is resolved against the root folder.
		SVNDirEntry dir = selected == null ? rootEntry : selected;
		// A selected file stands for its folder. If its name matches the typed name, it is the
		// answer itself. Otherwise the parent is looked up by cutting the path at its last slash,
		// e.g. /repo/a/model.eco gives /repo/a.
		if (dir.getKind() == SVNNodeKind.FILE)
		{
			if (dir.getName().equals(name))
				return dir;
			String path = dir.getURL().getPath();
			dir = client.getLatestEntry(path.substring(0, path.lastIndexOf('/')));
		}
		SVNURL url = dir.getURL().appendPath(name, false);
		try
		{
			SVNDirEntry existing = client.getLatestEntry(url.getPath());
			// An existing file of that name is returned with its real revision. An existing folder
			// of that name falls through to the new-file entry.
			if (existing != null && existing.getKind() == SVNNodeKind.FILE)
				return existing;
		}
		catch (SVNException e)
		{
			SVNErrorCode code = e.getErrorMessage().getErrorCode();
			// Only the three not-found codes mean a new name; any other failure propagates to the
			// caller.
			if (!SVNErrorCode.ENTRY_NOT_FOUND.equals(code) && !SVNErrorCode.FS_NOT_FOUND.equals(code)
					&& !SVNErrorCode.RA_DAV_PATH_NOT_FOUND.equals(code))
				throw e;
			// not in the repository yet: a new file
		}
		// Size and revision are -1, and date and author are null, since nothing under this URL
		// exists yet.
		return new SVNDirEntry(url, root, name, SVNNodeKind.FILE, -1, false, -1, null, null);
	}

	/**
	 * Writes the file of the entry into a new temp folder and returns it.
	 */
	public static File checkoutFile(SVNDirEntry entry) throws SVNException, IOException
	{
		// Each checkout gets a fresh temp folder, so two files with the same name never overwrite
		// each other.
		File dir = Resources.createTempDir("checkout");
		return SVNClient.getInstance().checkOutFile(dir, entry);
	}

	/**
	 * See {@link SVNClient#commitFile(File, String, long, String, boolean, boolean)}.
	 */
	public static SVNDirEntry commitFile(File file, String urlPath, long revision, String comment, boolean add, boolean replace)
			throws SVNException, IOException
	{
		return SVNClient.getInstance().commitFile(file, urlPath, revision, comment, add, replace);
	}

	/**
	 * Holds the dialog's widgets and the confirmed flag, which showBrowser reads after the modal
	 * dialog has closed.
	 */
	private static class Browser
	{
		final JDialog dialog;
		final JTree tree;
		final JTextField nameField = new JTextField(30);
		final SVNFilter filter;
		/**
		 * Set only by OK; Cancel or closing the window leaves it false.
		 */
		boolean confirmed;

		Browser(String title, SVNFilter filter, SVNDirEntry root, String suggestedName)
		{
			this.filter = filter;
			Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
			dialog = new JDialog(owner, title, JDialog.ModalityType.APPLICATION_MODAL);
			DefaultMutableTreeNode rootNode = createNode(root);
			// With asksAllowsChildren true, folders (allowsChildren from createNode) show as
			// expandable before they are loaded, and files show as leaves.
			tree = new JTree(new DefaultTreeModel(rootNode, true));
			tree.setCellRenderer(new DefaultTreeCellRenderer()
			{
				private static final long serialVersionUID = 1L;

				@Override
				public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded, boolean leaf,
						int row, boolean hasFocus)
				{
					Object o = ((DefaultMutableTreeNode) value).getUserObject();
					// Shows the entry's name rather than its toString.
					Object text = o instanceof SVNDirEntry ? ((SVNDirEntry) o).getName() : o;
					return super.getTreeCellRendererComponent(t, text, sel, expanded, leaf, row, hasFocus);
				}
			});
			tree.addTreeWillExpandListener(new TreeWillExpandListener()
			{
				@Override
				public void treeWillExpand(TreeExpansionEvent event)
				{
					// Children are loaded before the expansion happens, so they are present when
					// the node opens.
					load((DefaultMutableTreeNode) event.getPath().getLastPathComponent());
				}

				@Override
				public void treeWillCollapse(TreeExpansionEvent event)
				{
				}
			});
			// The root is filled eagerly and expanded, so the first level is visible when the
			// dialog opens.
			load(rootNode);
			tree.expandPath(new TreePath(rootNode));

			JPanel content = new JPanel(new BorderLayout(5, 5));
			content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			JScrollPane scroll = new JScrollPane(tree);
			scroll.setPreferredSize(new Dimension(400, 350));
			content.add(scroll, BorderLayout.CENTER);
			if (suggestedName != null)
			{
				JPanel namePanel = new JPanel(new BorderLayout(5, 5));
				namePanel.add(new JLabel("Name:"), BorderLayout.WEST);
				nameField.setText(suggestedName);
				namePanel.add(nameField, BorderLayout.CENTER);
				content.add(namePanel, BorderLayout.NORTH);
			}
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			JButton ok = new JButton("OK");
			JButton cancel = new JButton("Cancel");
			ok.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					confirmed = true;
					dialog.dispose();
				}
			});
			cancel.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					dialog.dispose();
				}
			});
			buttons.add(ok);
			buttons.add(cancel);
			content.add(buttons, BorderLayout.SOUTH);
			dialog.setContentPane(content);
			// Pressing Enter acts as OK.
			dialog.getRootPane().setDefaultButton(ok);
			dialog.pack();
			dialog.setLocationRelativeTo(owner);
		}

		private static DefaultMutableTreeNode createNode(SVNDirEntry entry)
		{
			return new DefaultMutableTreeNode(entry, entry.getKind() == SVNNodeKind.DIR);
		}

		/**
		 * Fills a folder node on its first expansion.
		 */
		void load(DefaultMutableTreeNode node)
		{
			// Skipping nodes that already have children stops repeated expansions from adding
			// duplicates. An empty folder, or one whose read failed, is read again on each
			// expansion.
			if (node.getChildCount() > 0 || !(node.getUserObject() instanceof SVNDirEntry))
				return;
			SVNDirEntry entry = (SVNDirEntry) node.getUserObject();
			try
			{
				for (SVNDirEntry child : SVNClient.getInstance().getEntries(entry.getURL().getPath(), filter))
					node.add(createNode(child));
			}
			catch (SVNException e)
			{
				// The folder stays empty, and the structure-change event below still refreshes the
				// node.
				Resources.log("Failed to read " + entry.getURL(), e);
			}
			((DefaultTreeModel) tree.getModel()).nodeStructureChanged(node);
		}

		SVNDirEntry getSelectedEntry()
		{
			TreePath path = tree.getSelectionPath();
			if (path == null)
				return null;
			Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
			// Guards against nodes whose user object is not an entry.
			return o instanceof SVNDirEntry ? (SVNDirEntry) o : null;
		}
	}
}
