package se.belbezo.facilialib.gui.component.tree;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JTree;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A filtered view of another tree model, optionally starting at a node below that model's root.
 * <p>
 * With a filter set, a node is shown when the filter accepts it or when any of its descendants is
 * shown; the root is always shown. Without a filter the underlying model is shown as it is and its
 * events are passed on. While a filter is set, every change of the underlying model rebuilds the
 * view; expanded and selected paths of the tree that are still shown are kept.
 */
public class TreeModelTransformer<T> implements TreeModel {

	/**
	 * Decides which nodes a {@link TreeModelTransformer} shows.
	 */
	public interface Filter<T> {
		/**
		 * @param parent the path to the node's parent in the underlying model.
		 * @param node the node.
		 * @param leaf whether the underlying model calls the node a leaf.
		 * @return true to show the node (and the path to it).
		 */
		boolean acceptNode(TreePath parent, T node, boolean leaf);
	}

	/**
	 * Accepts the nodes whose text contains a match of the pattern.
	 */
	public static class RegexFilter<T> implements Filter<T> {
		private final Pattern pattern;
		private final boolean leavesOnly;

		/**
		 * @param leavesOnly if true only leaves are matched and other nodes are rejected.
		 */
		public RegexFilter(Pattern pattern, boolean leavesOnly) {
			this.pattern = pattern;
			this.leavesOnly = leavesOnly;
		}

		@Override
		public boolean acceptNode(TreePath parent, T node, boolean leaf) {
			if (leavesOnly && !leaf) {
				return false;
			}
			return node != null && pattern.matcher(node.toString()).find();
		}
	}

	private final JTree tree;
	private final TreeModel model;
	private final EventListenerList listeners = new EventListenerList();
	private Object root;
	private Filter<T> filter;

	/** Visible children by parent, filled on demand while a filter is set. */
	private final Map<Object, List<Object>> childrenCache = new IdentityHashMap<Object, List<Object>>();
	/** Visibility by node, filled on demand while a filter is set. */
	private final Map<Object, Boolean> visibleCache = new IdentityHashMap<Object, Boolean>();
	/** Underlying-model paths of the nodes met so far. */
	private final Map<Object, TreePath> pathCache = new IdentityHashMap<Object, TreePath>();

	/**
	 * @param tree the tree showing this model, whose expansion and selection are kept over
	 *            changes; may be null.
	 * @param model the underlying model; may be null for an empty model.
	 */
	public TreeModelTransformer(JTree tree, TreeModel model) {
		this.tree = tree;
		this.model = model;
		if (model != null) {
			model.addTreeModelListener(new ModelHandler(this, model));
		}
	}

	public TreeModel getModel() {
		return model;
	}

	public Filter<T> getFilter() {
		return filter;
	}

	/**
	 * Sets the filter (null shows everything) and rebuilds the view.
	 */
	public void setFilter(Filter<T> filter) {
		this.filter = filter;
		rebuild();
	}

	/**
	 * Shows the subtree of the given node of the underlying model; null shows the whole model.
	 */
	public void setRoot(Object root) {
		this.root = root;
		rebuild();
	}

	@Override
	public Object getRoot() {
		if (root != null) {
			return root;
		}
		return model == null ? null : model.getRoot();
	}

	@Override
	public Object getChild(Object parent, int index) {
		if (filter == null) {
			return model.getChild(parent, index);
		}
		return getVisibleChildren(parent).get(index);
	}

	@Override
	public int getChildCount(Object parent) {
		if (model == null) {
			return 0;
		}
		if (filter == null) {
			return model.getChildCount(parent);
		}
		return getVisibleChildren(parent).size();
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		if (parent == null || child == null || model == null) {
			return -1;
		}
		if (filter == null) {
			return model.getIndexOfChild(parent, child);
		}
		List<Object> children = getVisibleChildren(parent);
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) == child) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean isLeaf(Object node) {
		return model == null || model.isLeaf(node);
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		model.valueForPathChanged(path, newValue);
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		listeners.add(TreeModelListener.class, l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(TreeModelListener.class, l);
	}

	private List<Object> getVisibleChildren(Object parent) {
		List<Object> children = childrenCache.get(parent);
		if (children == null) {
			TreePath parentPath = getPathOf(parent);
			int count = model.getChildCount(parent);
			children = new ArrayList<Object>(count);
			for (int i = 0; i < count; i++) {
				Object child = model.getChild(parent, i);
				if (isVisible(parentPath, child)) {
					children.add(child);
				}
			}
			childrenCache.put(parent, children);
		}
		return children;
	}

	@SuppressWarnings("unchecked")
	private boolean isVisible(TreePath parentPath, Object node) {
		Boolean visible = visibleCache.get(node);
		if (visible != null) {
			return visible;
		}
		TreePath path = parentPath.pathByAddingChild(node);
		pathCache.put(node, path);
		boolean accepted = filter.acceptNode(parentPath, (T) node, model.isLeaf(node));
		if (!accepted) {
			int count = model.getChildCount(node);
			for (int i = 0; i < count && !accepted; i++) {
				accepted = isVisible(path, model.getChild(node, i));
			}
		}
		visibleCache.put(node, accepted);
		return accepted;
	}

	/**
	 * @return the path of the node in the underlying model.
	 */
	private TreePath getPathOf(Object node) {
		TreePath path = pathCache.get(node);
		if (path == null) {
			if (node instanceof TreeNode && node != model.getRoot()) {
				List<Object> nodes = new ArrayList<Object>();
				for (TreeNode n = (TreeNode) node; n != null; n = n.getParent()) {
					nodes.add(n);
				}
				Collections.reverse(nodes);
				path = new TreePath(nodes.toArray());
			} else {
				path = new TreePath(node);
			}
			pathCache.put(node, path);
		}
		return path;
	}

	private void clearCaches() {
		childrenCache.clear();
		visibleCache.clear();
		pathCache.clear();
	}

	/**
	 * Drops everything computed, tells the listeners the whole structure changed and restores the
	 * tree's expanded and selected paths that are still shown.
	 */
	private void rebuild() {
		List<TreePath> expanded = new ArrayList<TreePath>();
		TreePath[] selected = null;
		Object currentRoot = getRoot();
		if (tree != null && tree.getModel() == this && currentRoot != null) {
			Enumeration<TreePath> e = tree.getExpandedDescendants(new TreePath(currentRoot));
			if (e != null) {
				expanded.addAll(Collections.list(e));
			}
			selected = tree.getSelectionPaths();
		}
		clearCaches();
		Object newRoot = getRoot();
		fireTreeStructureChanged(new TreeModelEvent(this, newRoot == null ? null : new TreePath(newRoot)));
		if (tree != null && tree.getModel() == this && newRoot != null) {
			for (TreePath path : expanded) {
				if (isShown(path)) {
					tree.expandPath(path);
				}
			}
			if (selected != null) {
				List<TreePath> keep = new ArrayList<TreePath>();
				for (TreePath path : selected) {
					if (isShown(path)) {
						keep.add(path);
					}
				}
				tree.setSelectionPaths(keep.toArray(new TreePath[keep.size()]));
			}
		}
	}

	/**
	 * @return true if every node of the path is shown at that place.
	 */
	private boolean isShown(TreePath path) {
		Object[] nodes = path.getPath();
		if (nodes.length == 0 || nodes[0] != getRoot()) {
			return false;
		}
		for (int i = 1; i < nodes.length; i++) {
			if (getIndexOfChild(nodes[i - 1], nodes[i]) < 0) {
				return false;
			}
		}
		return true;
	}

	private void modelChanged(TreeModelEvent e, int type) {
		if (filter != null) {
			rebuild();
			return;
		}
		// Without a filter the event is passed on, with its path cut to start at this root.
		Object[] path = e.getPath();
		Object currentRoot = getRoot();
		int start = -1;
		if (path != null) {
			for (int i = 0; i < path.length; i++) {
				if (path[i] == currentRoot) {
					start = i;
					break;
				}
			}
		}
		if (start < 0) {
			// Outside this subtree, unless the change is above this root.
			if (root == null || path == null || root instanceof TreeNode && isAncestorPath(path, (TreeNode) root)) {
				rebuild();
			}
			return;
		}
		Object[] cut = new Object[path.length - start];
		System.arraycopy(path, start, cut, 0, cut.length);
		TreeModelEvent event = new TreeModelEvent(this, cut, e.getChildIndices(), e.getChildren());
		Object[] ls = listeners.getListenerList();
		for (int i = ls.length - 2; i >= 0; i -= 2) {
			if (ls[i] == TreeModelListener.class) {
				TreeModelListener l = (TreeModelListener) ls[i + 1];
				switch (type) {
				case 0:
					l.treeNodesChanged(event);
					break;
				case 1:
					l.treeNodesInserted(event);
					break;
				case 2:
					l.treeNodesRemoved(event);
					break;
				default:
					l.treeStructureChanged(event);
				}
			}
		}
	}

	private static boolean isAncestorPath(Object[] path, TreeNode node) {
		Object last = path[path.length - 1];
		for (TreeNode n = node; n != null; n = n.getParent()) {
			if (n == last) {
				return true;
			}
		}
		return false;
	}

	protected void fireTreeStructureChanged(TreeModelEvent event) {
		Object[] ls = listeners.getListenerList();
		for (int i = ls.length - 2; i >= 0; i -= 2) {
			if (ls[i] == TreeModelListener.class) {
				((TreeModelListener) ls[i + 1]).treeStructureChanged(event);
			}
		}
	}

	/**
	 * Listens to the underlying model without keeping the transformer alive: once the
	 * transformer is collected, the handler removes itself at the next event.
	 */
	private static class ModelHandler implements TreeModelListener {
		private final WeakReference<TreeModelTransformer<?>> transformer;
		private final TreeModel model;

		ModelHandler(TreeModelTransformer<?> transformer, TreeModel model) {
			this.transformer = new WeakReference<TreeModelTransformer<?>>(transformer);
			this.model = model;
		}

		private void handle(TreeModelEvent e, int type) {
			TreeModelTransformer<?> t = transformer.get();
			if (t == null) {
				model.removeTreeModelListener(this);
			} else {
				t.modelChanged(e, type);
			}
		}

		@Override
		public void treeNodesChanged(TreeModelEvent e) {
			handle(e, 0);
		}

		@Override
		public void treeNodesInserted(TreeModelEvent e) {
			handle(e, 1);
		}

		@Override
		public void treeNodesRemoved(TreeModelEvent e) {
			handle(e, 2);
		}

		@Override
		public void treeStructureChanged(TreeModelEvent e) {
			handle(e, 3);
		}
	}
}
