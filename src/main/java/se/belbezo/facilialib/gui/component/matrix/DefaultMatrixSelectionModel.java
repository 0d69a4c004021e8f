/*
 * Keeps a list of selected connections next to the inherited node selection. Choosing a single
 * connection empties both kinds of selection. Adding a connection is skipped when that connection
 * object is already held, and setting or clearing node paths drops every connection. Each change
 * to the connection list is reported through the inherited tree selection event, so one listener
 * hears of both kinds of selection.
 */
package se.belbezo.facilialib.gui.component.matrix;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * Tree selection model that also holds selected connections. Clearing or replacing the node
 * selection drops the connections; listeners hear of connection changes as selection events.
 */
public class DefaultMatrixSelectionModel extends DefaultTreeSelectionModel implements IMatrixSelectionModel {

	/**
	 * Connections are matched by the identity of the connection object, and the list keeps the
	 * order in which they were added.
	 */
	private final List<SelectedConnection> connections = new ArrayList<SelectedConnection>();

	@Override
	public void setSelectedConnection(TreePath source, TreePath target, Object connection) {
		// Both selections are emptied before the add, so the new connection becomes the whole
		// selection; the inherited clear reports the node change itself.
		connections.clear();
		super.clearSelection();
		addSelectedConnection(source, target, connection);
	}

	@Override
	public void addSelectedConnection(TreePath source, TreePath target, Object connection) {
		if (!isConnectionSelected(connection)) {
			connections.add(new SelectedConnection(source, target, connection));
			fireConnectionsChanged(source);
		}
	}

	@Override
	public List<SelectedConnection> getSelectedConnections() {
		// Returns a copy, so callers may change it without touching the model, and null rather
		// than an empty list when nothing is selected.
		return connections.isEmpty() ? null : new ArrayList<SelectedConnection>(connections);
	}

	@Override
	public boolean isConnectionSelected(Object connection) {
		for (SelectedConnection c : connections) {
			if (c.getConnection() == connection) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isConnectionSelected(TreePath source, TreePath target, Object connection) {
		for (SelectedConnection c : connections) {
			// Paths are compared with equals, while the connection is compared by identity.
			if (c.getConnection() == connection && equal(c.getSource(), source) && equal(c.getTarget(), target)) {
				return true;
			}
		}
		return false;
	}

	private static boolean equal(TreePath a, TreePath b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public void setSelectionPaths(TreePath[] paths) {
		boolean hadConnections = !connections.isEmpty();
		connections.clear();
		super.setSelectionPaths(paths);
		// Connection listeners get their own event only when no paths remain; when paths are set,
		// the superclass reports the change of paths.
		if (hadConnections && (paths == null || paths.length == 0)) {
			fireConnectionsChanged(null);
		}
	}

	@Override
	public void clearSelection() {
		boolean hadConnections = !connections.isEmpty();
		connections.clear();
		super.clearSelection();
		if (hadConnections) {
			fireConnectionsChanged(null);
		}
	}

	@Override
	public boolean isSelectionEmpty() {
		// The model counts as empty only when neither nodes nor connections are selected.
		return super.isSelectionEmpty() && connections.isEmpty();
	}

	private void fireConnectionsChanged(TreePath path) {
		// The event carries the source path marked as not new, or no paths at all when the list
		// was emptied; the old lead is null and the new lead is the current one.
		fireValueChanged(new TreeSelectionEvent(this, path == null ? new TreePath[0] : new TreePath[] { path },
				new boolean[path == null ? 0 : 1], null, getLeadSelectionPath()));
	}
}
