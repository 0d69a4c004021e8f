/*
 * Builds Swing tree nodes for subsystems and data objects, and inserts each new node under its
 * parent at a sorted position. createFactoryTreeNode makes the node with createNodeImpl, then
 * places it at the index that findIndex returns for TreeNodeComparator. When the factory is built
 * with addChildren set, a SubSystemBlock node is filled through createTreeNode with its
 * subsystems, components and connections, each filtered by accept. Any child that is itself a
 * SubSystemBlock is filled the same way, so one call can build a whole subtree.
 */
package se.belbezo.ecolego.presentation.model;

import java.util.Collection;
import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.ExternalSubSystem;
import se.belbezo.ecolego.domain.SubSystemBlock;
import se.belbezo.ecolego.domain.TransportSubSystem;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.tree.BlockSubSystemTreeNode;
import se.belbezo.ecolego.ui.component.tree.DataObjectTreeNode;
import se.belbezo.ecolego.ui.component.tree.ExternalSubSystemTreeNode;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.tree.AbstractTreeNodeFactory;

public class EntryDataObjectTreeNodeFactory extends
	AbstractTreeNodeFactory<DefaultMutableTreeNode> {
    /**
     * When true, subsystem nodes are filled with their children as they are created. The
     * no-argument constructor leaves it false, which gives single, childless nodes.
     */
    private final boolean addChildren;
    private final TreeNodeComparator comparator;

    public EntryDataObjectTreeNodeFactory() {
	this(false);
    }

    public EntryDataObjectTreeNodeFactory(boolean addChildren) {
	this.addChildren = addChildren;
	this.comparator = new TreeNodeComparator();
    }

    @Override
    public DefaultMutableTreeNode createFactoryTreeNode(
	    DefaultMutableTreeNode parent, Object value, Object type) {
	DefaultMutableTreeNode node = createNodeImpl(value, type);
	// A null parent yields a detached node. A null node comes from a value that is neither a
	// SubSystemBlock nor an IDataObject, and nothing is inserted for it.
	if (parent != null && node != null) {
	    int index = findIndex(comparator, parent, node);
	    parent.insert(node, index);
	}
	return node;
    }

    protected DefaultMutableTreeNode createNodeImpl(Object value, Object type) {
	DefaultMutableTreeNode node = null;
	// The rendered text is used only as the label of nested subsystems. The top-level subsystem
	// gets a fixed label instead.
	String name = RendererUtil.getText(value, false, false);
	if (value instanceof SubSystemBlock) {
	    ISubSystem subSystem = (ISubSystem) value;
	    DataModel dataModel = DataModel.getDataModel(subSystem);
	    DataObjectFinder finder = dataModel.getFinder();
	    // A subsystem with no enclosing subsystem is the top of the hierarchy. It is labelled with
	    // EcolegoLabels.OUTPUTS rather than its own name.
	    if (subSystem.getSubSystem() == null) {
		node = new BlockSubSystemTreeNode(subSystem,
			EcolegoLabels.OUTPUTS);
	    } else { // a real subsystem
		if (subSystem instanceof ExternalSubSystem) {
		    node = new ExternalSubSystemTreeNode(
			    (ExternalSubSystem) subSystem, name);
		} else {
		    node = new BlockSubSystemTreeNode(subSystem, name);
		}
	    }
	    if (addChildren) {
		Collection<ISubSystem> subs = finder
			.getSubSystems(subSystem);
		for (ISubSystem sub : subs) {
		    if (accept(sub)) {
			// Subsystems are passed on with the caller's type, while components and connections
			// below use the overload without it.
			createTreeNode(node, sub, type);
		    }
		}
		Collection<IComponent> comps = finder
			.getComponents(subSystem);
		for (IComponent comp : comps) {
		    if (accept(comp)) {
			createTreeNode(node, comp);
		    }
		}
		Collection<IConnection> cons = finder
			.getConnections(subSystem);
		for (IConnection con : cons) {
		    if (accept(con)) {
			@SuppressWarnings("unchecked")
			EntryDataObject<?> edo = (EntryDataObject<?>) con;
			// Inside a TransportSubSystem, a connection is listed only if its target exists and
			// belongs to a different subsystem. A connection with a null target, or one that loops
			// back into the same subsystem, is skipped. In any other subsystem, every accepted
			// connection is listed.
			if (edo.getSubSystem() instanceof TransportSubSystem) {
			    // only include targets to other subs than this sub
			    if (con.getTarget() != null
				    && con.getTarget().getSubSystem() != edo
					    .getSubSystem()) {
				createTreeNode(node, con);
			    }
			} else {
			    createTreeNode(node, con);
			}
		    }
		}
	    }
	} else if (value instanceof IDataObject) {
	    // Data objects that are not subsystem blocks become leaf-style DataObjectTreeNodes, and
	    // they never get children from this factory.
	    node = new DataObjectTreeNode((IDataObject) value);
	}

	return node;
    }

    /**
     * Any subsystem passes. Components and connections pass only if they are EntryDataObjects.
     */
    public boolean accept(Object o) {
	return o instanceof ISubSystem || o instanceof EntryDataObject;
    }

    /**
     * Orders subsystem nodes before all others, and nodes of the same kind by their toString text,
     * ignoring case. For example, a component "Alpha" sorts after a subsystem "zeta", but before a
     * component "beta". If either label is null, the pair counts as equal. Every node compared
     * must hold an IDataObject as its user object, or the cast fails.
     */
    public static class TreeNodeComparator implements
	    Comparator<DefaultMutableTreeNode> {

	public int compare(DefaultMutableTreeNode o1, DefaultMutableTreeNode o2) {
	    IDataObject d1 = (IDataObject) o1.getUserObject();
	    IDataObject d2 = (IDataObject) o2.getUserObject();
	    boolean isSub1 = d1 instanceof ISubSystem;
	    boolean isSub2 = d2 instanceof ISubSystem;
	    if (isSub1 == isSub2) {
		String s1 = o1.toString();
		String s2 = o2.toString();
		if (s1 != null && s2 != null) {
		    return s1.compareToIgnoreCase(s2);
		}
		return 0;
	    }
	    if (isSub1) {
		return -1;
	    }
	    return 1;

	}

    }
}
