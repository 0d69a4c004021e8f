/*
 * Builds DefaultMutableTreeNode subtrees for workspace domain objects. createFactoryTreeNode picks
 * a node class from the value's runtime type and recurses through createTreeNode into the value's
 * children. It then inserts the new node into the given parent. Sibling order comes from
 * TreeNodeComparator, which places subsystems first and then sorts by label, ignoring case;
 * findIndex places a node before the first sibling that ranks after it. Three flags decide whether
 * a subsystem node gets child subsystems, components and connections.
 */
package se.belbezo.ecolego.presentation.model;

import java.util.Collection;
import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoIndexListModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.FunctionModel;
import se.belbezo.ecolego.domain.model.MaterialModel;
import se.belbezo.ecolego.domain.model.ScriptInfo;
import se.belbezo.ecolego.domain.model.ScriptModel;
import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.DefaultDocument;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.tree.BlockSubSystemTreeNode;
import se.belbezo.ecolego.ui.component.tree.ChartModelTreeNode;
import se.belbezo.ecolego.ui.component.tree.DataObjectTreeNode;
import se.belbezo.ecolego.ui.component.tree.DocumentRepositoryTreeNode;
import se.belbezo.ecolego.ui.component.tree.DocumentTreeNode;
import se.belbezo.ecolego.ui.component.tree.EcolegoProjectTreeNode;
import se.belbezo.ecolego.ui.component.tree.FunctionModelTreeNode;
import se.belbezo.ecolego.ui.component.tree.FunctionTreeNode;
import se.belbezo.ecolego.ui.component.tree.IndexListModelTreeNode;
import se.belbezo.ecolego.ui.component.tree.IndexListTreeNode;
import se.belbezo.ecolego.ui.component.tree.MaterialModelTreeNode;
import se.belbezo.ecolego.ui.component.tree.NuclideTreeNode;
import se.belbezo.ecolego.ui.component.tree.ScriptModelTreeNode;
import se.belbezo.facilialib.domain.common.DefaultIndex;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IFunction;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.valuecontainer.IIndexList;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.component.tree.AbstractTreeNodeFactory;

public class WorkspaceTreeNodeFactory extends AbstractTreeNodeFactory<DefaultMutableTreeNode> {

	private static Comparator<DefaultMutableTreeNode> TREE_NODE_COMPARATOR = new TreeNodeComparator();	
	
	/**
	 * These are read only when a subsystem node is built, so they must be set before nodes are
	 * created; existing nodes are not rebuilt.
	 */
	private boolean addDescendentSubSystems = true;	
	private boolean addDescendentConnections = true;
	private boolean addDescendentComponents = true;

	@Override
	public DefaultMutableTreeNode createFactoryTreeNode(DefaultMutableTreeNode parent, Object value, Object type) {
		
		DefaultMutableTreeNode node = null;
			
		if ( value instanceof Workspace ) {
			
			Workspace workspace = (Workspace)value;
			node = new DefaultMutableTreeNode(value, true);			
			
			for ( int i = 0; i < workspace.getNumberOfProjects(); i++) {									
				createTreeNode(node, workspace.getProject(i));
			}
		}
		else if ( value instanceof EcolegoProject ) {
			
			EcolegoProject project = (EcolegoProject)value;
			// Children are created in this order, but each is inserted at its sorted position, so
			// the final order follows the comparator; the root subsystem comes first because it is
			// an ISubSystem.
			node = new EcolegoProjectTreeNode(project);
									
			createTreeNode(node, project.getDataModel().getRootSubSystem());	
			createTreeNode(node, project.getDataModel().getMaterialModel());
			createTreeNode(node, project.getPresentationModel().getDocumentModel());
			createTreeNode(node, project.getDataModel().getFunctionModel());
			createTreeNode(node, project.getDataModel().getScriptModel());
			createTreeNode(node, project.getPresentationModel().getChartModel());
		}
		else if ( value instanceof ISubSystem ) {			

			ISubSystem subSystem = (ISubSystem)value;					
			DataModel dataModel = DataModel.getDataModel(subSystem);
			DataObjectFinder finder = dataModel.getFinder();
			
			// A subsystem with no parent is the top of the block hierarchy and gets the BLOCKS
			// label.
			if ( subSystem.getSubSystem() == null ) {
				node = new BlockSubSystemTreeNode(subSystem, EcolegoLabels.BLOCKS);
			}
			else {
				node = new BlockSubSystemTreeNode(subSystem);	
			}

			if ( addDescendentSubSystems ) {
				Collection<ISubSystem> subs = finder.getSubSystems(subSystem);
				for ( ISubSystem sub : subs ) {
					// The type argument is passed on only to child subsystems; components and
					// connections use the two-argument form.
					createTreeNode(node, sub, type);
				}
			}

			if ( addDescendentComponents ) {
				Collection<IComponent> comps = finder.getComponents(subSystem);
				for ( IComponent comp : comps ) {
					createTreeNode(node, comp);
				}
			}

			if ( addDescendentConnections ) {
				Collection<IConnection> cons = finder.getConnections(subSystem);
				for ( IConnection con : cons ) {
					createTreeNode(node, con);

				}
			}
		}
		else if ( value instanceof MaterialModel ) {
			
			MaterialModel materialModel = (MaterialModel)value;
			node = new MaterialModelTreeNode(materialModel);
			
			for ( IMaterial s : materialModel ) {
				createTreeNode(node, s);
			}						
		}		
		else if ( value instanceof EcolegoIndexListModel ) {
			
			EcolegoIndexListModel indexListModel = (EcolegoIndexListModel)value;
			node = new IndexListModelTreeNode(indexListModel);			
			
			for ( IIndexList i : indexListModel ) {				
				createTreeNode(node, i);
			}						
		}
		else if ( value instanceof DocumentModel) {
			node = new DocumentRepositoryTreeNode((DocumentModel)value);			
			for ( DefaultDocument document : (DocumentModel)value ) {				
				createTreeNode(node, document);
			}						
		}		
		else if ( value instanceof FunctionModel) {
			node = new FunctionModelTreeNode((FunctionModel)value);			
			for ( IFunction document : (FunctionModel)value ) {				
				createTreeNode(node, document);
			}						
		}		
		else if ( value instanceof ScriptModel) {
			node = new ScriptModelTreeNode((ScriptModel)value);			
			for ( ScriptInfo document : (ScriptModel)value ) {				
				createTreeNode(node, document);
			}						
		}		
		else if ( value instanceof ChartModel) {
			node = new ChartModelTreeNode((ChartModel)value);			
			for ( Chart document : (ChartModel)value ) {				
				createTreeNode(node, document);
			}						
		}		
		else if ( value instanceof INuclide ) {
			node = new NuclideTreeNode((INuclide)value);
		}
		else if ( value instanceof EcolegoIndexList ) {
			
			EcolegoIndexList indexList = (EcolegoIndexList)value;
			int size = indexList.size();
			
			node = new IndexListTreeNode(indexList);
			
			// Entries are created in ascending list order, which the DefaultIndex positioning
			// below relies on.
			for (int i = 0; i < size; i++) {
				IIndex index = indexList.get(i);
				createTreeNode(node, index);
			}			
		}
		else if ( value instanceof DefaultDocument ) {
			node = new DocumentTreeNode((DefaultDocument)value);
		}
		else if ( value instanceof IFunction ) {
			node = new FunctionTreeNode((IFunction)value);
		}
		else if ( value instanceof Chart ) {
			node = new DataObjectTreeNode((Chart)value);
		}
		else if ( value instanceof IDataObject ) {
			node = new DataObjectTreeNode((IDataObject)value);
		}
		
		// A null parent, as when the workspace root is built, leaves the node unattached for the
		// caller.
		if ( parent != null && node != null ) {
			
			int index;
			
			// default indices keep the position they have in their parent list
			if ( value instanceof DefaultIndex ) {
				// A default index takes its position from its parent list. For example, the third
				// entry gets index 2, which is valid because entries 0 and 1 were inserted by the
				// earlier loop passes.
				index = ((DefaultIndex)value).getParent().indexOf(value);
			}
			else {
				index = findIndex(parent, node);
			}			
			
			parent.insert(node, index);							
		}			

		return node;		
	}		
	
	public static int findIndex(DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {				
		return findIndex(TREE_NODE_COMPARATOR, parent, child);
	}
	
	/**
	 * A linear scan returns the index of the first sibling that ranks strictly after child, or the
	 * child count if none does, so a new node goes after any equal siblings. For example, with a
	 * subsystem "Zeta" and leaves "alpha" and "gamma", a non-subsystem "Beta" gets index 2: Zeta
	 * ranks first as a subsystem, alpha sorts before Beta, and gamma after it.
	 */
	public static int findIndex(Comparator<DefaultMutableTreeNode> treeNodeComparator, DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {				

		int index = 0;
		
		for ( ; index < parent.getChildCount(); index++ ) {
			
			DefaultMutableTreeNode sibling = (DefaultMutableTreeNode)parent.getChildAt(index);			
			if ( treeNodeComparator.compare(sibling, child) > 0 ) {				
				break;				
			}
		}
		
		return index;
	}
	
	public static class TreeNodeComparator implements Comparator<DefaultMutableTreeNode> {
		
		/**
		 * Labels are taken from each node's toString, so sorting follows what the tree shows, not
		 * the user objects' own names.
		 */
		public int compare(DefaultMutableTreeNode o1, DefaultMutableTreeNode o2) {			

			Object d1 = o1.getUserObject();
			Object d2 = o2.getUserObject();			
			
			boolean isSub1 = d1 instanceof	ISubSystem;
			boolean isSub2 = d2 instanceof	ISubSystem;
			
			if (isSub1 == isSub2) {
				String s1 = o1.toString();
				String s2 = o2.toString();

				return s1.compareToIgnoreCase(s2);
			}
			else {
				// A subsystem ranks before any non-subsystem, whatever their labels.
				if (isSub1) return -1;
				else return 1;
			}
		}
	}

	public void setAddDescendentSubSystems(boolean b) {
		this.addDescendentSubSystems = b;
	}

	public boolean isAddDescendentComponents() {
		return addDescendentComponents;
	}

	public void setAddDescendentComponents(boolean addComponents) {
		this.addDescendentComponents = addComponents;
	}

	public boolean isAddDescendentConnections() {
		return addDescendentConnections;
	}

	public void setAddDescendentConnections(boolean addDescendentConnections) {
		this.addDescendentConnections = addDescendentConnections;
	}	
}
