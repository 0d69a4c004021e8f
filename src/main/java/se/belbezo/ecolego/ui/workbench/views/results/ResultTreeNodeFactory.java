/*
 * Builds the nodes of the result tree. An output reference becomes an IndexTreeNode when it has
 * indices and a RefTreeNode otherwise. A context reference becomes a SimulationInfoTreeNode, and
 * any other value yields no node. A new node is appended to its parent, or, with sorting on,
 * inserted where findIndex places it using TreeNodeComparator.
 */
package se.belbezo.ecolego.ui.workbench.views.results;

import java.util.Comparator;
import java.util.Date;

import javax.swing.tree.DefaultMutableTreeNode;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.ui.component.tree.IndexTreeNode;
import se.belbezo.ecolego.ui.component.tree.RefTreeNode;
import se.belbezo.ecolego.ui.component.tree.SimulationInfoTreeNode;
import se.belbezo.ecolego.ui.component.tree.SubSystemTreeNode;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.gui.component.tree.AbstractTreeNodeFactory;

/**
 * ResultTreeNodeFactory
 * Factory to create "nodes" in a result archive tree.
 */
public class ResultTreeNodeFactory extends AbstractTreeNodeFactory<DefaultMutableTreeNode> {
	/**
	 * A single comparator instance is shared by all factories for sorted insertion.
	 */
	private static Comparator<DefaultMutableTreeNode> TREE_NODE_COMPARATOR =
		new TreeNodeComparator();
	/**
	 * Matches the literal type string that ResultPanel checks to skip sub-system references.
	 */
	public static final String TYPE_SUB_SYSTEM = "sub-system";
	private boolean sorting = false;

	/**
	 * @return TRUE if sorting is active, FALSE otherwise
	 */
	public boolean isSorting() {
		return sorting;
	}

	/**
	 * @param sorting The sorting (TRUE or FALSE)
	 */
	public void setSorting(boolean sorting) {
		this.sorting = sorting;
	}

	/**
	 * Does nothing.
	 */
	public void sort(DefaultMutableTreeNode node) {
	}

	/**
	 * Creates a node for the value and inserts it into the parent, if any.
	 *
	 * @return DefaultMutableTreeNode
	 */
	public DefaultMutableTreeNode createFactoryTreeNode(DefaultMutableTreeNode parent,
		Object value,
		Object type) {
		// type must be the OutputInfo for a reference without indices, or the SimulationContext
		// for a context; any other type throws ClassCastException.
		DefaultMutableTreeNode node = createNodeImpl(value, type);

		if (parent != null) {
			if (node != null) {
				int index =
					sorting
					? findIndex(TREE_NODE_COMPARATOR, parent, node)
					: parent.getChildCount();

				parent.insert(node, index);
			}
		}
		return node;
	}

	/**
	 * @return DefaultMutableTreeNode, or null if the value has no node type
	 */
	private DefaultMutableTreeNode createNodeImpl(final Object value,
		final Object type) {
		DefaultMutableTreeNode node = null;
		if (value instanceof OutputReference) {
			OutputReference ref = (OutputReference) value;
			if (ref.getNumberOfIndices() > 0) {
				node = new IndexTreeNode(ref);
			} else {
				node = new RefTreeNode(ref, (OutputInfo) type);
			}
		} else if (value instanceof ContextReference) {
			node =
				new SimulationInfoTreeNode((ContextReference) value,
					(SimulationContext) type);
		}
		return node;
	}

	/**
	 * TreeNodeComparator.
	 */
	public static class TreeNodeComparator implements Comparator<DefaultMutableTreeNode> {
		/**
		 * @return See interface
		 */
		public int compare(DefaultMutableTreeNode o1, DefaultMutableTreeNode o2) {
			// For two simulation info nodes, one with a null user object sorts first; otherwise
			// dates are compared in reverse, so a newer run sorts before an older one.
			if (o1 instanceof SimulationInfoTreeNode &&
				o2 instanceof SimulationInfoTreeNode) {
				if (o1.getUserObject() == null) {
					return -1;
				} else if (o2.getUserObject() == null) {
					return 1;
				} else {
					Date date1 = ((SimulationInfoTreeNode) o1).getInfo().getDate();
					Date date2 = ((SimulationInfoTreeNode) o2).getInfo().getDate();
					return -date1.compareTo(date2); //Reversed order!
				}
			} else {
				Object d1 = o1.getUserObject();
				Object d2 = o2.getUserObject();

				if (d1 == d2) {
					return 0;
				} else {
					if (d1 == null) {
						return -1;
					} else if (d2 == null) {
						return 1;
					} else {
						// Two GUID user objects are ordered by ascending date; the casts require
						// both nodes to be SimulationInfoTreeNode.
						boolean isArchive1 = d1 instanceof GUID;
						boolean isArchive2 = d2 instanceof GUID;

						if (isArchive1 && isArchive2) {
							Date date1 =
								((SimulationInfoTreeNode) o1).getInfo().getDate();
							Date date2 =
								((SimulationInfoTreeNode) o2).getInfo().getDate();
							return date1.compareTo(date2);
						}

						// Sub-system nodes sort before all other nodes. Two nodes of the same kind
						// sort by label ignoring case, with a null label treated as empty.
						boolean isSub1 = o1 instanceof SubSystemTreeNode;
						boolean isSub2 = o2 instanceof SubSystemTreeNode;

						if (isSub1 == isSub2) {
							String s1 = o1.toString() == null ? "" : o1.toString();
							String s2 = o2.toString() == null ? "" : o2.toString();
							return (s1.compareToIgnoreCase(s2));
						} else {
							if (isSub1) {
								return -1;
							} else {
								return 1;
							}
						}
					}
				}
			}
		}
	}
}
