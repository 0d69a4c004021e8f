package se.belbezo.facilialib.gui.component.matrix;

import java.util.Collection;

import javax.swing.event.ChangeListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The square matrix of a tree: one row and column per shown node, in depth-first order, and the
 * connections between the nodes of a row and a column.
 */
public interface IMatrixModel {

	int getSize();

	/**
	 * @return the tree node of row (and column) i.
	 */
	Object getValueAt(int i);

	TreePath getPathAt(int i);

	/**
	 * @return the row of the node, or -1.
	 */
	int indexOf(Object node);

	/**
	 * @return the connections from the node of row source to the node of column target, or null.
	 */
	Object[] getConnectionsAt(int source, int target);

	/**
	 * @return true if the node of row or column is a collapsed node with children.
	 */
	boolean isCollapsed(int row, int col);

	/**
	 * @return the regions of the expanded nodes with children.
	 */
	Collection<MatrixRegion> getRegions();

	Object getRoot();

	/**
	 * Shows the sub-tree of the node.
	 */
	void setRoot(TreeNode root);

	/**
	 * Told whenever the rows or the connections change.
	 */
	void addChangeListener(ChangeListener listener);

	void removeChangeListener(ChangeListener listener);
}
