package se.belbezo.facilialib.gui.component.tree;

import java.util.List;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Creates the tree nodes for values and remembers which nodes show which value, so a model can
 * find the nodes of a value when the value changes.
 */
public interface ITreeNodeFactory<T extends TreeNode> {

	/**
	 * Creates the node (and, depending on the factory, its subtree) for the value. A non-null
	 * parent receives the node.
	 */
	T createTreeNode(T parent, Object value);

	/**
	 * As {@link #createTreeNode(Object, Object)}, with a type hint for the factory.
	 */
	T createTreeNode(T parent, Object value, Object type);

	/**
	 * Creates the children of an existing node.
	 */
	void createChildren(T node);

	/**
	 * @return the first node created for the value, or null.
	 */
	T getNodeForValue(Object value);

	/**
	 * @return the node for the value that is a child of parent, or null.
	 */
	T getNodeForValue(T parent, Object value);

	/**
	 * @return all nodes for the value, never null.
	 */
	List<T> getNodesForValue(Object value);

	/**
	 * @return the path to the first node of the value, or null.
	 */
	TreePath getPathTo(Object value);

	/**
	 * @return the paths to all nodes of the value, never null.
	 */
	TreePath[] getPathsTo(Object value);

	/**
	 * Forgets the node and its descendants.
	 */
	void removeTreeNode(T node);

	/**
	 * Forgets all nodes.
	 */
	void removeAll();
}
