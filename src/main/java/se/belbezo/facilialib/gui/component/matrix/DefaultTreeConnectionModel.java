/*
 * Holds a tree and a map from each source and target node pair to a node whose children are the
 * connections between them. The tree's nodes are created by a factory that makes them leaves.
 * setConnection replaces or removes a map entry and then notifies a copy of the listener list.
 * getConnections reads the map for a single pair, or, when child connections are shown, for every
 * pair drawn from the two sub-trees. Pairs are matched by node identity, so node equality plays no
 * part.
 */
package se.belbezo.facilialib.gui.component.matrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import se.belbezo.facilialib.gui.component.tree.AbstractTreeNodeFactory;
import se.belbezo.facilialib.gui.event.ConnectionModelEvent;
import se.belbezo.facilialib.gui.event.IConnectionModelListener;

/**
 * Tree connection model filled by hand: nodes come from {@link #getFactory()} and are inserted with
 * {@link #insertNodeInto}; the connections from a source to a target node are the children of a
 * node set with {@link #setConnection}. Nodes are leaves unless they allow children.
 */
public class DefaultTreeConnectionModel extends DefaultTreeModel implements ITreeConnectionModel {

	/**
	 * One entry per ordered pair, so (a, b) and (b, a) are separate entries.
	 */
	private final Map<Key, DefaultMutableTreeNode> connections = new HashMap<Key, DefaultMutableTreeNode>();
	private final List<IConnectionModelListener> listeners = new ArrayList<IConnectionModelListener>();
	private final AbstractTreeNodeFactory<DefaultMutableTreeNode> factory;
	private boolean showChildConnections;

	public DefaultTreeConnectionModel(TreeNode root) {
		// Passing true makes a node count as a leaf when it does not allow children, rather than
		// when it has none.
		super(root, true);
		factory = new AbstractTreeNodeFactory<DefaultMutableTreeNode>() {
			@Override
			public DefaultMutableTreeNode createFactoryTreeNode(DefaultMutableTreeNode parent, Object value, Object type) {
				// Created nodes do not allow children, so they show as leaves; the parent and type
				// arguments are ignored.
				return new DefaultMutableTreeNode(value, false);
			}
		};
	}

	/**
	 * @return the factory creating (not inserting) the nodes of this model.
	 */
	public AbstractTreeNodeFactory<DefaultMutableTreeNode> getFactory() {
		return factory;
	}

	/**
	 * @param connection the node whose children are the connections from source to target; null
	 *            removes them.
	 */
	public void setConnection(DefaultMutableTreeNode source, DefaultMutableTreeNode target,
			DefaultMutableTreeNode connection) {
		if (connection == null) {
			connections.remove(new Key(source, target));
		} else {
			connections.put(new Key(source, target), connection);
		}
		// An event is sent on removal too, carrying a null connection.
		ConnectionModelEvent event = new ConnectionModelEvent(this, source, target, connection);
		// Iterating over a copy lets a listener add or remove listeners during the call.
		for (IConnectionModelListener l : new ArrayList<IConnectionModelListener>(listeners)) {
			l.connectionsChanged(event);
		}
	}

	@Override
	public Object[] getConnections(Object source, Object target) {
		List<Object> result = new ArrayList<Object>();
		if (showChildConnections) {
			// Each side expands to the node and all of its descendants, in depth-first order.
			// Sub-trees of 3 and 4 nodes give 12 pairs to look up.
			List<TreeNode> sources = collect(new ArrayList<TreeNode>(), (TreeNode) source);
			List<TreeNode> targets = collect(new ArrayList<TreeNode>(), (TreeNode) target);
			for (TreeNode s : sources) {
				for (TreeNode t : targets) {
					addConnections(result, s, t);
				}
			}
		} else {
			addConnections(result, source, target);
		}
		// Returns null rather than an empty array when no pair has connections.
		return result.isEmpty() ? null : result.toArray();
	}

	private void addConnections(List<Object> result, Object source, Object target) {
		// A node paired with itself yields nothing, which also skips the shared nodes when the
		// source and target sub-trees overlap.
		if (source == target) {
			return;
		}
		DefaultMutableTreeNode connection = connections.get(new Key(source, target));
		if (connection != null) {
			// The result holds the children of the connection node, not the node itself.
			for (int i = 0; i < connection.getChildCount(); i++) {
				result.add(connection.getChildAt(i));
			}
		}
	}

	private static List<TreeNode> collect(List<TreeNode> list, TreeNode node) {
		list.add(node);
		for (int i = 0; i < node.getChildCount(); i++) {
			collect(list, node.getChildAt(i));
		}
		return list;
	}

	@Override
	public void setShowChildConnections(boolean showChildConnections) {
		this.showChildConnections = showChildConnections;
	}

	@Override
	public void addConnectionModelListener(IConnectionModelListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeConnectionModelListener(IConnectionModelListener listener) {
		listeners.remove(listener);
	}

	/**
	 * A source and target pair, by identity.
	 */
	private static final class Key {
		private final Object source;
		private final Object target;

		Key(Object source, Object target) {
			this.source = source;
			this.target = target;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Key && ((Key) o).source == source && ((Key) o).target == target;
		}

		@Override
		public int hashCode() {
			// Consistent with equals, which uses ==, so two nodes with equal values still form
			// distinct keys.
			return System.identityHashCode(source) * 31 + System.identityHashCode(target);
		}
	}
}
