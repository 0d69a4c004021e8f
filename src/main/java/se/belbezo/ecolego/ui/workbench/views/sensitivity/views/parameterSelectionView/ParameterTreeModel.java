/*
 * Builds a Swing tree of a project's subsystems with one leaf per index combination of each
 * EcolegoParameter found in them. setProject clears the node factory and rebuilds the tree from
 * the data model's root subsystem, or installs an empty root when there is no project. The inner
 * factory creates a node for a subsystem according to its kind. It then adds child subsystems and
 * parameter references below it, and turns each InventoryReference into a leaf node.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.parameterSelectionView;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.ExternalSubSystem;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.presentation.model.WorkspaceTreeNodeFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.tree.BlockSubSystemTreeNode;
import se.belbezo.ecolego.ui.component.tree.ExternalSubSystemTreeNode;
import se.belbezo.ecolego.ui.component.tree.InventoryReferenceTreeNode;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.parser.InventoryReference;

public class ParameterTreeModel extends DefaultTreeModel {

	/**
	 * Kept across setProject calls; removeAll runs at the start of each rebuild.
	 */
	ParameterTreeNodeFactory factory = new ParameterTreeNodeFactory();

	public ParameterTreeModel() {
		super(new DefaultMutableTreeNode());
	}

	public void setProject(EcolegoProject project) {

		this.factory.removeAll();
		DefaultMutableTreeNode root;
		if (project != null) {
			// The root is created with a null parent, so it is returned without being inserted
			// anywhere and becomes the model's root.
			root = this.factory.createTreeNode(null, project.getDataModel().getRootSubSystem());
		} else {
			root = new DefaultMutableTreeNode();
		}

		this.setRoot(root);
	}

	@SuppressWarnings({ "unchecked", "unused" })
	private class ParameterTreeNodeFactory extends WorkspaceTreeNodeFactory {

		@Override
		public DefaultMutableTreeNode createFactoryTreeNode(DefaultMutableTreeNode parent, Object value, Object type) {
			DefaultMutableTreeNode node = null;

			if (value instanceof ISubSystem) {
				ISubSystem subSystem = (ISubSystem) value;

				DataModel dataModel = DataModel.getDataModel(subSystem);
				DataObjectFinder finder = dataModel.getFinder();

				// The root subsystem gets the BLOCKS label, an ExternalSubSystem gets its own node
				// type, and every other subsystem gets a plain BlockSubSystemTreeNode.
				if (subSystem.isRoot()) {
					node = new BlockSubSystemTreeNode(subSystem, EcolegoLabels.BLOCKS);
				} else if (subSystem instanceof ExternalSubSystem) {
					node = new ExternalSubSystemTreeNode((ExternalSubSystem) subSystem);
				} else {
					node = new BlockSubSystemTreeNode(subSystem);
				}
				Collection<ISubSystem> subs = finder.getSubSystems(subSystem);
				for (ISubSystem sub : subs) {
					// Child subsystems are built first, with this node as their parent, so they
					// come before the parameter leaves that are added below.
					createTreeNode(node, sub, type);
				}
				Collection<IComponent> comps = finder.getComponents(subSystem);
				for (IDataObject comp : comps) {
					if (comp instanceof EcolegoParameter) {
						EcolegoParameter param = (EcolegoParameter) comp;
						// Each item the iterator yields is cast to Object[] and paired with the
						// parameter as one InventoryReference. A parameter whose iteration gives
						// six index combinations therefore adds six leaves.
						Iterator i = DomainUtil.iterateIndices(param, true, false, true);
						while (i.hasNext()) {
							createTreeNode(node, new InventoryReference(param, (Object[]) i.next()));
						}
					}
				}

			} else if (value instanceof InventoryReference) {
				InventoryReference ref = (InventoryReference) value;
				// The leaf text is the reference written relative to the parameter's namespace.
				node = new InventoryReferenceTreeNode(ref, ref.toString(ref.getInventory().getNamespace()), false);
			}

			if (parent != null && node != null) {
				int index;
				// IDataObject values are placed where findIndex puts them among the parent's
				// children. All other values are appended after the existing children, so they
				// keep the order they were created in.
				if (value instanceof IDataObject) {
					index = this.findIndex(parent, node);
				} else {
					index = parent.getChildCount();
				}
				parent.insert(node, index);
			}

			return node;

		}

	}
}
