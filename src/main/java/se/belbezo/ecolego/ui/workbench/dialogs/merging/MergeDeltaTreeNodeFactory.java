/*
 * Builds the Swing tree for a merge from a hierarchy of merge deltas. For each delta it picks a
 * node class from the type of the delta's resource, or, for property deltas, from the delta class
 * with a label mapped from the property key. It then hands every child delta to the inherited
 * createTreeNode with the new node as parent. Finally it inserts the node under its parent at a
 * sorted position. The nested comparator puts subsystem user objects ahead of all others and
 * orders each group by its toString text.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging;

import java.util.Comparator;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.ecolego.domain.compare.PropertyMergeDelta;
import se.belbezo.ecolego.domain.compare.ValuePropertyMergeDelta;
import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.tree.ComponentMergeTreeNode;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.tree.FolderMergeTreeNode;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.tree.ProcessMergeTreeNode;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.tree.ProjectMergeTreeNode;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.tree.PropertyMergeTreeNode;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.tree.SubSystemMergeTreeNode;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.tree.ValueMergeTreeNode;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.tree.AbstractTreeNodeFactory;

public class MergeDeltaTreeNodeFactory extends AbstractTreeNodeFactory<DefaultMutableTreeNode>
{

	/**
	 * Raw comparator instance shared by every findIndex call, so sibling order is decided in one
	 * place.
	 */
	private final Comparator treeNodeComparator = new TreeNodeComparator();

	/**
	 * The value must be an IMergeDelta, or the cast throws ClassCastException; the type argument
	 * is not read here.
	 */
	public DefaultMutableTreeNode createFactoryTreeNode(DefaultMutableTreeNode parent,
			Object value, Object type)
	{
		// Fixed to true, so each node is inserted at the position from findIndex rather than
		// appended.
		boolean addAlphabetically = true;
		IMergeDelta delta = (IMergeDelta) value;
		Object resource = delta.getResource();

		DefaultMutableTreeNode node = null;

		// The checks run in order and the first match wins, so a resource that is both an
		// ISubSystem and an IComponent gets a subsystem node; the property-delta branches are
		// reached only when the resource matches none of these types.
		if (resource instanceof EcolegoProject)
		{
			node = new ProjectMergeTreeNode(delta, resource.toString());
		}
		else if (resource instanceof BlockModel)
		{
			// A block model is shown as a folder titled with the subsystems label, not with its
			// own name.
			node = new FolderMergeTreeNode(delta, EcolegoLabels.SUB_SYSTEMS);
		}
		else if (resource instanceof ISubSystem)
		{
			node = new SubSystemMergeTreeNode(delta, resource.toString());
		}
		else if (resource instanceof IComponent)
		{
			node = new ComponentMergeTreeNode(delta, resource.toString());
		}
		else if (resource instanceof IConnection)
		{
			node = new ProcessMergeTreeNode(delta, resource.toString());
		}
		else if (resource instanceof InventoryReference)
		{
			// Value nodes receive the inventory reference itself rather than its text.
			node = new ValueMergeTreeNode(delta, (InventoryReference) resource);
		}
		else if (delta instanceof PropertyMergeDelta)
		{
			// A property key not listed below leaves the label as the empty string.
			String name = "";
			// Several keys share one label: "name" and "display-name" both show NAME, and
			// "operation" and "record-operation" both show OPERATION.
			String property = ((PropertyMergeDelta) delta).getResource().getProperty();
			if ("author".equals(property))
				name = EcolegoLabels.AUTHOR;
			else if ("category".equals(property))
				name = EcolegoLabels.CATEGORY;
			else if ("comment".equals(property))
				name = EcolegoLabels.COMMENT;
			else if ("editable".equals(property))
				name = EcolegoLabels.EDITABLE;
			else if ("enabled".equals(property))
				name = EcolegoLabels.ENABLED;
			else if ("full-name".equals(property))
				name = EcolegoLabels.FULL_NAME;
			else if ("name".equals(property))
				name = EcolegoLabels.NAME;
			else if ("symbol".equals(property))
				name = EcolegoLabels.SYMBOL;
			else if ("unit".equals(property))
				name = EcolegoLabels.UNIT;
			else if ("url".equals(property))
				name = EcolegoLabels.URL;
			else if ("visible".equals(property))
				name = EcolegoLabels.VISIBLE;
			else if ("display-name".equals(property))
				name = EcolegoLabels.NAME;
			else if ("image-visible".equals(property))
				name = EcolegoLabels.IMAGE_VISIBLE;
			else if ("image.filename".equals(property))
				name = EcolegoLabels.IMAGE;
			else if ("name-visible".equals(property))
				name = EcolegoLabels.NAME_VISIBLE;
			else if ("font".equals(property))
				name = EcolegoLabels.FONT;
			else if ("color-visible".equals(property))
				name = EcolegoLabels.COLOR_VISIBLE;
			else if ("color".equals(property))
				name = EcolegoLabels.COLOR;
			else if ("sub-system".equals(property))
				name = EcolegoLabels.SUB_SYSTEM;
			else if ("source-component".equals(property))
				name = EcolegoLabels.SOURCE;
			else if ("target-component".equals(property))
				name = EcolegoLabels.TARGET;
			else if ("handle-decay".equals(property))
				name = EcolegoLabels.HANDLE_DECAY;
			else if ("evaluation-mode".equals(property))
				name = EcolegoLabels.EVALUATION_MODE;
			else if ("operation".equals(property))
				name = EcolegoLabels.OPERATION;
			else if ("lookup-cyclic".equals(property))
				name = EcolegoLabels.CYCLIC;
			else if ("lookup-option".equals(property))
				name = EcolegoLabels.INTERPOLATION;
			else if ("record-operation".equals(property))
				name = EcolegoLabels.OPERATION;

			node = new PropertyMergeTreeNode(delta, name);
		}
		else if (delta instanceof ValuePropertyMergeDelta)
		{
			String name = "";
			// Here "target" and "targetExpression" both map to TARGET.
			String property = ((ValuePropertyMergeDelta) delta).getResource().getProperty();
			if ("valueAuthor".equals(property))
				name = EcolegoLabels.AUTHOR;
			else if ("valueComment".equals(property))
				name = EcolegoLabels.COMMENT;
			else if ("reference".equals(property))
				name = EcolegoLabels.REFERENCE;
			else if ("valueUnit".equals(property))
				name = EcolegoLabels.UNIT;
			else if ("value".equals(property))
				name = EcolegoLabels.VALUE;
			else if ("min".equals(property))
				name = EcolegoLabels.MIN_VALUE;
			else if ("max".equals(property))
				name = EcolegoLabels.MAX_VALUE;
			else if ("pdf".equals(property))
				name = EcolegoLabels.PDF;
			else if ("absTol".equals(property))
				name = EcolegoLabels.ABS_TOL;
			else if ("differentialEquation".equals(property))
				name = EcolegoLabels.DY_DT;
			else if ("initialCondition".equals(property))
				name = EcolegoLabels.INITAL_CONDITION;
			else if ("lowerSaturation".equals(property))
				name = EcolegoLabels.LOWER_SATURATION;
			else if ("upperSaturation".equals(property))
				name = EcolegoLabels.UPPER_SATURATION;
			else if ("nonNegative".equals(property))
				name = EcolegoLabels.NON_NEGATIVE;
			else if ("delayTime".equals(property))
				name = EcolegoLabels.DELAY_TIME;
			else if ("target".equals(property))
				name = EcolegoLabels.TARGET;
			else if ("equation".equals(property))
				name = EcolegoLabels.EQUATION;
			else if ("firstExpression".equals(property))
				name = EcolegoLabels.FIRST;
			else if ("secondExpression".equals(property))
				name = EcolegoLabels.SECOND;
			else if ("direction".equals(property))
				name = EcolegoLabels.DIRECTION;
			else if ("lookupValues".equals(property))
				name = EcolegoLabels.VALUES;
			else if ("targetExpression".equals(property))
				name = EcolegoLabels.TARGET;
			else if ("startRecordingEvent".equals(property))
				name = EcolegoLabels.START_RECORDING;
			else if ("resetEvent".equals(property))
				name = EcolegoLabels.RESET;
			
			node = new PropertyMergeTreeNode(delta, name);
		}

		// If no branch above matched, node is still null here, so the children are created with a
		// null parent and the method returns null.
		if (delta.getChildDeltas() != null)
		{
			Iterator deltaIt = delta.getChildDeltas().iterator();
			IMergeDelta childDelta;
			while (deltaIt.hasNext())
			{
				childDelta = (IMergeDelta) deltaIt.next();
				// Children are built and attached before this node is inserted into its parent, so
				// each subtree is complete before it joins the tree.
				createTreeNode(node, childDelta);
			}
		}
		// A null parent, as in the root call from MergeDialog, returns the node without attaching
		// it.
		if (parent != null && node != null)
		{
			if (addAlphabetically)
			{
				int index = findIndex(parent, node);
				parent.insert(node, index);
			}
			else
			{
				parent.add(node);
			}
		}
		return node;
	}

	/**
	 * Linear scan that returns the index of the first sibling sorting strictly after the child, or
	 * the child count when none does. With siblings "A" and "C" and child "B", "A" compares lower,
	 * "C" compares higher, and the method returns 1. A sibling that compares equal stays ahead of
	 * the new child.
	 */
	public int findIndex(DefaultMutableTreeNode parent, DefaultMutableTreeNode child)
	{
		int index;
		for (index = 0; index < parent.getChildCount(); index++)
		{
			DefaultMutableTreeNode sibling = (DefaultMutableTreeNode) parent.getChildAt(index);
			if (treeNodeComparator.compare(sibling, child) > 0)
			{
				return index;
			}
		}
		return index;
	}

	/**
	 * Orders nodes by their user objects: subsystems come first, and within each group the
	 * toString texts are compared.
	 */
	private class TreeNodeComparator implements Comparator<DefaultMutableTreeNode>
	{
		public int compare(DefaultMutableTreeNode o1, DefaultMutableTreeNode o2)
		{
			Object d1 = o1.getUserObject();
			Object d2 = o2.getUserObject();

			boolean isSub1 = d1 instanceof ISubSystem;
			boolean isSub2 = d2 instanceof ISubSystem;

			// Both objects are in the same group, so String.compareTo decides, which is
			// case-sensitive: "Zeta" sorts before "alpha". A null toString counts as "".
			if (isSub1 == isSub2)
			{
				String s1 = d1.toString() == null ? "" : d1.toString();
				String s2 = d2.toString() == null ? "" : d2.toString();
				return s1.compareTo(s2);
			}
			else if (isSub1)
			{
				// Only the first is a subsystem, so it sorts first; the fall-through below covers
				// the reverse case.
				return -1;
			}

			return 1;
		}
	}
}
