package se.belbezo.facilialib.gui.component.matrix;

import java.util.List;

import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Selection of a matrix: selected nodes (the tree selection) and selected connections, each given
 * by the paths of its source and target and the connection itself.
 */
public interface IMatrixSelectionModel extends TreeSelectionModel {

	/**
	 * Replaces the whole selection by the connection.
	 */
	void setSelectedConnection(TreePath source, TreePath target, Object connection);

	void addSelectedConnection(TreePath source, TreePath target, Object connection);

	/**
	 * @return the selected connections, or null if none is selected.
	 */
	List<SelectedConnection> getSelectedConnections();

	boolean isConnectionSelected(Object connection);

	/**
	 * @return true if the connection is selected between the given source and target.
	 */
	boolean isConnectionSelected(TreePath source, TreePath target, Object connection);

	/**
	 * A selected connection.
	 */
	class SelectedConnection {
		private final TreePath source;
		private final TreePath target;
		private final Object connection;

		public SelectedConnection(TreePath source, TreePath target, Object connection) {
			this.source = source;
			this.target = target;
			this.connection = connection;
		}

		public TreePath getSource() {
			return source;
		}

		public TreePath getTarget() {
			return target;
		}

		public Object getConnection() {
			return connection;
		}
	}
}
