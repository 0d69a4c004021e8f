/*
 * Shows the workspace tree model in a tree with a hidden root, seen through a TreeModelTransformer
 * that wraps the model. The mouse handler turns a double click into editing through the editor
 * factory and a popup trigger into a menu from the popup menu factory; both factories are set
 * after construction, and while one is null its gesture does nothing. The selection getters map
 * the tree's selection paths to user objects through GUIUtil, and a path's project is the first
 * IProject found from the root downward.
 */
package se.belbezo.facilialib.gui.component;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.workspace.IProject;
import se.belbezo.facilialib.gui.component.tree.ITreeNodeFactory;
import se.belbezo.facilialib.gui.component.tree.IWorkspaceTreeModel;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;
import se.belbezo.facilialib.gui.util.GUIUtil;

/**
 * The tree of the workspace: projects under the root, their contents below. A double click edits
 * the clicked object through the editor factory, a right click shows the popup menu factory's
 * menu.
 */
public class WorkspacePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * The model as given, not the transformer on the tree; setSelectedProject searches the
	 * children of this model's root.
	 */
	private final IWorkspaceTreeModel model;
	private final JXTree tree;
	private IPopupMenuFactory popupMenuFactory;
	private IEditorFactory editorFactory;

	public WorkspacePanel(IWorkspaceTreeModel model) {
		super(new BorderLayout());
		this.model = model;
		tree = ComponentFactory.createTree();
		// the view's filter panels filter the tree through its model
		tree.setModel(new TreeModelTransformer<DefaultMutableTreeNode>(tree, model));
		// With the root hidden, its children (the projects) are the top rows, and the root handles
		// let them expand.
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.addMouseListener(new MouseHandler());
		add(ComponentFactory.createScrollPane(tree), BorderLayout.CENTER);
	}

	public JXTree getTree() {
		return tree;
	}

	@SuppressWarnings("rawtypes")
	public ITreeNodeFactory getTreeNodeFactory() {
		return model.getTreeNodeFactory();
	}

	public void setPopupMenuFactory(IPopupMenuFactory factory) {
		this.popupMenuFactory = factory;
	}

	public void setEditorFactory(IEditorFactory factory) {
		this.editorFactory = factory;
	}

	public void addSelectionListener(TreeSelectionListener l) {
		tree.addTreeSelectionListener(l);
	}

	public void removeSelectionListener(TreeSelectionListener l) {
		tree.removeTreeSelectionListener(l);
	}

	public void clearSelection() {
		tree.clearSelection();
	}

	public TreePath[] getSelectedPaths() {
		TreePath[] paths = tree.getSelectionPaths();
		// An empty array instead of null when nothing is selected, so callers can loop without a
		// check.
		return paths != null ? paths : new TreePath[0];
	}

	public void setSelectedPaths(TreePath[] paths) {
		tree.setSelectionPaths(paths);
		// Only the first path is scrolled into view; the others may stay off screen.
		if (paths != null && paths.length > 0) {
			tree.scrollPathToVisible(paths[0]);
		}
	}

	public Object getSelectedTreeNode() {
		TreePath path = tree.getSelectionPath();
		return path != null ? path.getLastPathComponent() : null;
	}

	public Object getSelectedUserObject() {
		TreePath path = tree.getSelectionPath();
		return path != null ? GUIUtil.getUserObject(path) : null;
	}

	/** The data objects of the selected nodes. */
	public List<IDataObject> getSelectedUserObjects() {
		List<IDataObject> objects = new ArrayList<IDataObject>();
		// Nodes whose user object is not an IDataObject are skipped; the order follows the
		// selection paths.
		for (TreePath path : getSelectedPaths()) {
			Object o = GUIUtil.getUserObject(path);
			if (o instanceof IDataObject) {
				objects.add((IDataObject) o);
			}
		}
		return objects;
	}

	/** The project of the (first) selected node, or <code>null</code>. */
	public IProject getSelectedProject() {
		TreePath path = tree.getSelectionPath();
		return path != null ? projectOf(path) : null;
	}

	/** The projects of the selected nodes, each once. */
	public List<IProject> getSelectedProjects() {
		List<IProject> projects = new ArrayList<IProject>();
		for (TreePath path : getSelectedPaths()) {
			IProject p = projectOf(path);
			// Several selected nodes in one project give one entry, since contains compares with
			// equals.
			if (p != null && !projects.contains(p)) {
				projects.add(p);
			}
		}
		return projects;
	}

	private static IProject projectOf(TreePath path) {
		// Index 0 is the root, so the project nearest the root wins; a path with no IProject gives
		// null.
		for (int i = 0; i < path.getPathCount(); i++) {
			Object o = GUIUtil.getUserObject(path, i);
			if (o instanceof IProject) {
				return (IProject) o;
			}
		}
		return null;
	}

	/** Selects the node of the project. */
	public void setSelectedProject(IProject project) {
		Object root = model.getRoot();
		if (root == null || project == null) {
			return;
		}
		for (int i = 0; i < model.getChildCount(root); i++) {
			Object child = model.getChild(root, i);
			// A child is either a DefaultMutableTreeNode holding the object or the object itself;
			// the match is by identity, not equals.
			Object o = child instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) child).getUserObject() : child;
			if (o == project) {
				setSelectedPaths(new TreePath[] { new TreePath(new Object[] { root, child }) });
				return;
			}
		}
	}

	private class MouseHandler extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			popup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			popup(e);
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// Only a double click on a node edits; a click on empty space gives no path and is
			// ignored.
			if (e.getClickCount() == 2 && editorFactory != null) {
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if (path != null) {
					Object o = GUIUtil.getUserObject(path);
					// A null editor means the factory has none for this object, and nothing
					// happens.
					IObjectEditor editor = editorFactory.getEditor(o);
					if (editor != null) {
						editor.edit(o);
					}
				}
			}
		}

		private void popup(MouseEvent e) {
			if (!e.isPopupTrigger() || popupMenuFactory == null) {
				return;
			}
			TreePath path = tree.getPathForLocation(e.getX(), e.getY());
			// A right click on an unselected node selects it alone; one inside the selection keeps
			// the whole selection for the menu.
			if (path != null && !tree.isPathSelected(path)) {
				tree.setSelectionPath(path);
			}
			// A click off any node gives the factory null.
			JPopupMenu menu = popupMenuFactory.createMenu(path != null ? GUIUtil.getUserObject(path) : null);
			GUIUtil.showMenu(tree, menu, e);
		}
	}
}
