/*
 * Creates plain Swing tree nodes for a matrix tree, where only subsystems and Pair values may have
 * children. Removing a component node first removes every Pair node that refers to that tree node
 * as source or target, and then the node itself.
 */
package se.belbezo.ecolego.presentation.model;

import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.Pair;
import se.belbezo.facilialib.gui.component.tree.AbstractTreeNodeFactory;

public class MatrixTreeNodeFactory extends
	AbstractTreeNodeFactory<DefaultMutableTreeNode> {

    @Override
    public DefaultMutableTreeNode createFactoryTreeNode(
	    DefaultMutableTreeNode parent, Object value, Object type) {
	DefaultMutableTreeNode node;
	// The second constructor argument is allowsChildren, so every other value becomes a leaf that
	// cannot take children.
	if ((value instanceof ISubSystem) || (value instanceof Pair))
	    node = new DefaultMutableTreeNode(value, true);
	else
	    node = new DefaultMutableTreeNode(value, false);
	return node;
    }

    @Override
    public void removeTreeNode(DefaultMutableTreeNode node) {
	Object userObject = getValueForNode(node);

	if (userObject instanceof IComponent) {
	    // The Pairs must go first so that none is left pointing at the removed node.
	    List<DefaultMutableTreeNode> pairs = findPairs(node);
	    for (DefaultMutableTreeNode t : pairs)
		removeTreeNode(t);
	}
	super.removeTreeNode(node);
    }

    private List<DefaultMutableTreeNode> findPairs(DefaultMutableTreeNode node) {
	List<DefaultMutableTreeNode> ret = new LinkedList<DefaultMutableTreeNode>();
	// The scan covers every node registered in userObjectByNode. It matches by identity against
	// the tree node itself, not against the component it holds.
	for (DefaultMutableTreeNode n : userObjectByNode.keySet()) {
	    if (n.getUserObject() instanceof Pair) {
		Pair p = (Pair) n.getUserObject();
		if (p.getSource() == node || p.getTarget() == node)
		    ret.add(n);
	    }
	}
	return ret;
    }
}
