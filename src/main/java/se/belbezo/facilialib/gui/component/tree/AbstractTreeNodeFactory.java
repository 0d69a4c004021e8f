package se.belbezo.facilialib.gui.component.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import se.belbezo.facilialib.domain.common.IDataObject;

/**
 * Node factory that keeps the registry of value to nodes. Subclasses only build the nodes in
 * {@link #createFactoryTreeNode(DefaultMutableTreeNode, Object, Object)}.
 */
public abstract class AbstractTreeNodeFactory<T extends DefaultMutableTreeNode> implements ITreeNodeFactory<T> {

	/**
	 * Nodes by value other than a data object; values are compared with equals.
	 */
	protected final Map<Object, List<T>> nodesByUserObject = new HashMap<Object, List<T>>();

	/**
	 * Nodes by data object, compared by identity: two open projects may hold objects of the same
	 * GUID (a project and an assessment saved from it).
	 */
	private final Map<Object, List<T>> nodesByDataObject = new IdentityHashMap<Object, List<T>>();

	/**
	 * The value each registered node was created for.
	 */
	protected final Map<T, Object> userObjectByNode = new LinkedHashMap<T, Object>();

	/**
	 * Builds the node for the value and inserts it into parent (if any).
	 *
	 * @return the node, or null if the value gets no node.
	 */
	public abstract T createFactoryTreeNode(T parent, Object value, Object type);

	@Override
	public T createTreeNode(T parent, Object value) {
		return createTreeNode(parent, value, null);
	}

	@Override
	public T createTreeNode(T parent, Object value, Object type) {
		T node = createFactoryTreeNode(parent, value, type);
		if (node != null) {
			register(node, value);
		}
		return node;
	}

	@Override
	public void createChildren(T node) {
	}

	private void register(T node, Object value) {
		userObjectByNode.put(node, value);
		List<T> nodes = nodesOf(value).get(value);
		if (nodes == null) {
			nodes = new ArrayList<T>(1);
			nodesOf(value).put(value, nodes);
		}
		if (!nodes.contains(node)) {
			nodes.add(node);
		}
	}

	private void unregister(T node) {
		if (!userObjectByNode.containsKey(node)) {
			return;
		}
		Object value = userObjectByNode.remove(node);
		List<T> nodes = nodesOf(value).get(value);
		if (nodes != null) {
			nodes.remove(node);
			if (nodes.isEmpty()) {
				nodesOf(value).remove(value);
			}
		}
	}

	private Map<Object, List<T>> nodesOf(Object value) {
		return value instanceof IDataObject ? nodesByDataObject : nodesByUserObject;
	}

	/**
	 * @return the value the node was registered for.
	 */
	public Object getValueForNode(T node) {
		return userObjectByNode.get(node);
	}

	/**
	 * Gives the node a new user object and registers it under that value.
	 */
	public void setUserObject(T node, Object value) {
		unregister(node);
		node.setUserObject(value);
		register(node, value);
	}

	@Override
	public T getNodeForValue(Object value) {
		List<T> nodes = nodesOf(value).get(value);
		return (nodes == null || nodes.isEmpty()) ? null : nodes.get(0);
	}

	@Override
	public T getNodeForValue(T parent, Object value) {
		for (T node : getNodesForValue(value)) {
			if (node.getParent() == parent) {
				return node;
			}
		}
		return null;
	}

	@Override
	public List<T> getNodesForValue(Object value) {
		List<T> nodes = nodesOf(value).get(value);
		return nodes == null ? Collections.<T>emptyList() : new ArrayList<T>(nodes);
	}

	@Override
	public TreePath getPathTo(Object value) {
		T node = getNodeForValue(value);
		return node == null ? null : new TreePath(node.getPath());
	}

	@Override
	public TreePath[] getPathsTo(Object value) {
		List<T> nodes = getNodesForValue(value);
		TreePath[] paths = new TreePath[nodes.size()];
		for (int i = 0; i < paths.length; i++) {
			paths[i] = new TreePath(nodes.get(i).getPath());
		}
		return paths;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void removeTreeNode(T node) {
		unregister(node);
		for (int i = 0; i < node.getChildCount(); i++) {
			removeTreeNode((T) node.getChildAt(i));
		}
	}

	@Override
	public void removeAll() {
		nodesByUserObject.clear();
		nodesByDataObject.clear();
		userObjectByNode.clear();
	}

	/**
	 * Returns the first position whose sibling sorts after child, or the child count if none does,
	 * so equal siblings keep their insertion order. The siblings are assumed to be sorted.
	 */
	public static int findIndex(Comparator<DefaultMutableTreeNode> comparator, DefaultMutableTreeNode parent,
			DefaultMutableTreeNode child) {
		int index = 0;
		for (; index < parent.getChildCount(); index++) {
			if (comparator.compare((DefaultMutableTreeNode) parent.getChildAt(index), child) > 0) {
				break;
			}
		}
		return index;
	}
}
