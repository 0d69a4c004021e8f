/*
 * Builds a Swing tree of a project's subsystems and the parameters inside them. setProject asks
 * the private factory for a node for the project's root subsystem. That node has no parent, so it
 * is not inserted anywhere and becomes the tree root; a null project gives an empty root instead.
 * The factory then recurses: each subsystem node gets child nodes for its own subsystems and for
 * its EcolegoParameter components, each placed at a computed index.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import java.util.Collection;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.ExternalSubSystem;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.presentation.model.WorkspaceTreeNodeFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.tree.BlockSubSystemTreeNode;
import se.belbezo.ecolego.ui.component.tree.DataObjectTreeNode;
import se.belbezo.ecolego.ui.component.tree.EcolegoProjectTreeNode;
import se.belbezo.ecolego.ui.component.tree.ExternalSubSystemTreeNode;
import se.belbezo.facilialib.domain.common.DefaultIndex;
import se.belbezo.facilialib.domain.common.ISubSystem;

public class ParameterWorkspaceTreeModel extends DefaultTreeModel {

	ParameterTreeNodeFactory factory = new ParameterTreeNodeFactory();

	public ParameterWorkspaceTreeModel() {
		super(new DefaultMutableTreeNode());
	}

	public void setProject(EcolegoProject project) {

		factory.removeAll();

		DefaultMutableTreeNode root;
		if (project != null) {
			root = factory.createTreeNode(null, project.getDataModel().getRootSubSystem());
		} else {
			root = new DefaultMutableTreeNode();
		}
		setRoot(root);
	}

	private class ParameterTreeNodeFactory extends WorkspaceTreeNodeFactory {

		@Override
		public DefaultMutableTreeNode createFactoryTreeNode(DefaultMutableTreeNode parent, Object value, Object type) {

			DefaultMutableTreeNode node = null;
			if (value instanceof EcolegoProject) {
				EcolegoProject project = (EcolegoProject) value;
				node = new EcolegoProjectTreeNode(project);
				// A project node takes its data model's root subsystem as its child.
				createTreeNode(node, project.getDataModel().getRootSubSystem());
			} else if (value instanceof ISubSystem) {
				ISubSystem subSystem = (ISubSystem) value;
				DataModel dataModel = DataModel.getDataModel(subSystem);
				DataObjectFinder finder = dataModel.getFinder();
				// The root subsystem gets the BLOCKS label, an external subsystem gets its own
				// node type, and any other subsystem gets a plain block node.
				if (subSystem.isRoot()) {
					node = new BlockSubSystemTreeNode(subSystem, EcolegoLabels.BLOCKS);
				} else if (subSystem instanceof ExternalSubSystem) {
					node = new ExternalSubSystemTreeNode((ExternalSubSystem) subSystem);
				} else {
					node = new BlockSubSystemTreeNode(subSystem);
				}

				Collection<ISubSystem> subs = finder.getSubSystems(subSystem);
				for (ISubSystem sub : subs) {
					createTreeNode(node, sub, type);
				}

				// Only EcolegoParameter components are added; the subsystem's other components
				// stay out of the tree.
				Collection<IComponent> comps = finder.getComponents(subSystem);

				for (IComponent comp : comps) {
					if (comp instanceof EcolegoParameter) {
						createTreeNode(node, comp);
					}
				}
			} else if (value instanceof EcolegoParameter) {
				node = new DataObjectTreeNode((EcolegoParameter) value);
			} else if (value instanceof LookupTable) {
				node = new DataObjectTreeNode((LookupTable) value);
			}

			// A value of any other type leaves node null, so nothing is inserted. A null parent,
			// as from setProject, leaves the node unattached so it can serve as a root.
			if (parent != null && node != null) {
				int index;
				// A DefaultIndex keeps its position in its own parent's list, so the third entry
				// there is inserted at index 2. Other nodes go where findIndex places them among
				// the parent's current children.
				if (value instanceof DefaultIndex) {
					index = ((DefaultIndex) value).getParent().indexOf(value);
				} else {
					index = findIndex(parent, node);
				}
				parent.insert(node, index);
			}

			return node;
		}

	}
}
