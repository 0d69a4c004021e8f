package se.belbezo.facilialib.gui.component.matrix;

import javax.swing.tree.TreeModel;

import se.belbezo.facilialib.gui.event.IConnectionModelListener;

/**
 * A tree of nodes with connections between pairs of nodes; a matrix shows the nodes on its
 * diagonal and the connections off it.
 */
public interface ITreeConnectionModel extends TreeModel {

	/**
	 * @return the connection nodes from source to target, or null if there are none.
	 */
	Object[] getConnections(Object source, Object target);

	/**
	 * @param showChildConnections true to include, for two nodes, the connections between their
	 *            descendants.
	 */
	void setShowChildConnections(boolean showChildConnections);

	void addConnectionModelListener(IConnectionModelListener listener);

	void removeConnectionModelListener(IConnectionModelListener listener);
}
