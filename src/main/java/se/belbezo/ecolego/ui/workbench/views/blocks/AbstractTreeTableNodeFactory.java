/*
 * Builds the Swing tree for the blocks view. Each model value is wrapped in a node whose class
 * depends on the value's type, the node's children are filled in down to a set depth, and the node
 * is then inserted into its parent at a sorted position. createFactoryTreeNode picks the node and
 * tracks the depth. createChildren decides which values sit under a node and passes each one to
 * the inherited createTreeNode, and createEntryNodes adds one inventory reference for each index
 * of an entry object. The currentDepth counter is instance state shared by the whole recursion,
 * and TreeNodeComparator decides where each node is placed among its siblings.
 */
package se.belbezo.ecolego.ui.workbench.views.blocks;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.ExternalSubSystem;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.SourceSink;
import se.belbezo.ecolego.domain.SubSystemBlock;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.MaterialModel;
import se.belbezo.ecolego.ui.component.tree.BlockSubSystemTreeNode;
import se.belbezo.ecolego.ui.component.tree.DataObjectTreeNode;
import se.belbezo.ecolego.ui.component.tree.ExternalSubSystemTreeNode;
import se.belbezo.ecolego.ui.component.tree.InventoryReferenceTreeNode;
import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.common.DefaultIndex;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.model.NuclideDecayModel;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.tree.AbstractTreeNodeFactory;

/**
 * Base class for creating tree nodes.
 * 
 * 
 */
public class AbstractTreeTableNodeFactory extends AbstractTreeNodeFactory<DefaultMutableTreeNode>
{
    /**
     * The comparator has no fields, so one static instance serves every factory through the static
     * findIndex.
     */
    private static Comparator<DefaultMutableTreeNode> TREE_NODE_COMPARATOR = new TreeNodeComparator();
    
    /**
     * Nesting level of the createChildren call in progress. It is raised before each call and
     * lowered after it, so node creation nested inside that call can see how deep it is.
     */
    private int currentDepth = 0;
    /**
     * A node gets children only while currentDepth is below this value. With the default of 1, a
     * node created at depth 0 gets children, but a node reaching createFactoryTreeNode while
     * currentDepth is already 1 stays a leaf.
     */
    private int maximumDepth = 1;
    
    @Override
    public DefaultMutableTreeNode createFactoryTreeNode(DefaultMutableTreeNode parent, Object value, Object type)
    {
        DefaultMutableTreeNode node = null;
        // The first matching branch wins. A value of none of these types produces no node, so
        // nothing is inserted and null is returned.
        if(value instanceof MaterialModel)
        {
            node = new DefaultMutableTreeNode(value);
        }
        else if(value instanceof SubSystemBlock)
        {
            SubSystemBlock subSystem = (SubSystemBlock)value;
            // A block with no inner sub system gets a BlockSubSystemTreeNode even when it is an
            // ExternalSubSystem, because this test runs before the ExternalSubSystem test.
            if(subSystem.getSubSystem() == null) node = new BlockSubSystemTreeNode(subSystem);
            else if(subSystem instanceof ExternalSubSystem) node = new ExternalSubSystemTreeNode((ExternalSubSystem)subSystem);
            else node = new BlockSubSystemTreeNode(subSystem);
        }
        else if(value instanceof IDataObject)
        {
            node = new DataObjectTreeNode((IDataObject)value);

        }
        else if(value instanceof InventoryReference)
        {
            node = new InventoryReferenceTreeNode((InventoryReference)value);
        }
        // Children are built before the node is inserted into its parent, so the node already
        // holds its subtree when it is placed.
        if(node != null && currentDepth < maximumDepth)
        {
            currentDepth++;
            createChildren(node);
            // Restoring the depth lets the next sibling at this level get its children too.
            currentDepth--;
        }
        
        if(parent != null && node != null)
        {
            int index;
            // An index value keeps the position it has in its parent's own list. Every other value
            // gets the position chosen by the comparator.
            if(value instanceof DefaultIndex)
            {
                index = ((DefaultIndex)value).getParent().indexOf(value);
            }
            else
            {
                index = findIndex(parent, node);
            }
            parent.insert(node, index);
        }
        return node;
    }
    
    public int getMaximumDepth()
    {
        return maximumDepth;
    }//end getMaximumDepth()
    
    /**
     * The depth is not range-checked. A value of 0 or less means even a top-level node gets no
     * children, because the 0 < depth test fails.
     */
    public void setMaximumDepth(int depth)
    {
        maximumDepth = depth;
    }//end setMaximumDepth()

    @Override
    public void createChildren(DefaultMutableTreeNode node)
    {
        // The child values are chosen from the type of the node's user object. Types matched by
        // the empty branches, and any type not listed, get no children.
        Object value = node.getUserObject();
        if(value instanceof MaterialModel)
        {
            NuclideDecayModel decayModel = ((MaterialModel)value).getParent().getNuclideDecayModel();
            for (IMaterial m : (MaterialModel)value)
            {
                // A nuclide that is the daughter in any decay pair is left out at this level. The
                // INuclide branch places it under each parent that has it in a pair.
                if((m instanceof INuclide) && (decayModel.getPairsByDaughter((INuclide)m).size() != 0))
                {
                    //Daughter nuclides are shown below their parents
                }
                else
                {
                    createTreeNode(node, m);
                }
            }
        }
        else if(value instanceof ISubSystem)
        {
            ISubSystem subSystem = (ISubSystem)value;
            DataModel dataModel = DataModel.getDataModel(subSystem);
            DataObjectFinder finder = dataModel.getFinder();
            // Sub systems, then components, then connections are created. Each insertion position
            // still comes from findIndex, not from this sequence.
            Collection<ISubSystem> subs = finder.getSubSystems(subSystem);
            for (ISubSystem sub : subs)
            {
                createTreeNode(node, sub);
            }
            Collection<IComponent> comps = finder.getComponents(subSystem);
            for (IComponent comp : comps)
            {
                createTreeNode(node, comp);
            }
            Collection<IConnection> cons = finder.getConnections(subSystem);
            for (IConnection con : cons)
            {
                createTreeNode(node, con);
            }
        }
        else if(value instanceof IComponent)
        {
            // Compartments, expressions and lookup tables get one child per index, as transfers do
            // below. Source sinks, delays and index operations stay leaves.
            if(value instanceof Compartment)
            {
                createEntryNodes(node);
            }
            else if(value instanceof Expression)
            {
                createEntryNodes(node);
            }
            else if(value instanceof SourceSink)
            {
                //Do nothing now
            }
            else if(value instanceof Delay)
            {
                //Do nothing now
            }
            else if(value instanceof IndexOperation)
            {
                //Do nothing now
            }
            else if(value instanceof LookupTable)
            {
                createEntryNodes(node);
            }
        }
        else if(value instanceof IConnection)
        {
            if(value instanceof Transfer)
            {
                createEntryNodes(node);
            }
        }
        else if(value instanceof EcolegoParameter)
        {
            //Do nothing
        }
        else if(value instanceof INuclide)
        {
            INuclide nuc = (INuclide)value;
            // The nuclide's grandparent is cast to DataModel to reach the decay model. A nuclide
            // whose grandparent is not a DataModel fails this cast.
            DataModel dataModel = (DataModel)nuc.getParent().getParent();
            NuclideDecayModel decayModel = dataModel.getNuclideDecayModel();
            // Each daughter in a pair that has this nuclide as parent becomes a child, so a decay
            // chain nests under its first member.
            for (NuclideDecayPair pair : decayModel.getPairsByParent(nuc))
            {
                createTreeNode(node, pair.getDaughterNuclide());
            }
        }
        else if(value instanceof IMaterial)
        {
            //Do nothing now
        }
        else if(value instanceof InventoryReference)
        {
            //Do nothing now
        }
        
    }//end createChildren()

    /**
     * Creates a child node for each index of the entry object held by the given node.
     * 
     * @param parentNode node holding an entry data object
     */
    @SuppressWarnings("unchecked")
    private void createEntryNodes(DefaultMutableTreeNode parentNode)
    {
        EntryDataObject<?> value = (EntryDataObject<?>) parentNode.getUserObject();
        // Each Object[] index returned by the entry becomes one InventoryReference, pairing the
        // entry with that index, and is inserted through createTreeNode.
        Iterator<Object[]> i = value.iterateIndices();
        while (i.hasNext())
        {
            createTreeNode(parentNode, new InventoryReference((IEntryDataObject<?, ?>)value, i.next()));
        }
    }//end createEntryNodes()
    
    public static int findIndex(DefaultMutableTreeNode parent, DefaultMutableTreeNode child)
    {
        // Gives the position for the child among the parent's children under TREE_NODE_COMPARATOR,
        // using the inherited comparator-based findIndex.
        return findIndex(TREE_NODE_COMPARATOR, parent, child);
    }//end findIndex()

    /**
     * Sorts sub systems first, then by the string form of the user object.
     */
    public static class TreeNodeComparator implements Comparator<DefaultMutableTreeNode>
    {
        @Override
        public int compare(DefaultMutableTreeNode o1, DefaultMutableTreeNode o2)
        {
            Object d1 = o1.getUserObject();
            Object d2 = o2.getUserObject();
            boolean isSub1 = d1 instanceof ISubSystem;
            boolean isSub2 = d2 instanceof ISubSystem;
            // Nodes in the same group are compared by text. For example, a sub system named "Z"
            // sorts before a compartment named "A", and two compartments "B" and "a" put "B"
            // first, because String.compareTo is case-sensitive.
            if(isSub1 == isSub2)
            {
                // A toString that returns null counts as the empty string, so such a node sorts
                // ahead of named nodes in its group.
                String s1 = d1.toString() == null ? "" : d1.toString(); //$NON-NLS-1$
                String s2 = d2.toString() == null ? "" : d2.toString(); //$NON-NLS-1$
                return s1.compareTo(s2);
            }
            else
            {
                if(isSub1) return -1;
                else return 1;
            }
        }//end compare()
    }//end class
}
