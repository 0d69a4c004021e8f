/*
 * Dialog in which the user decides which subsystems and blocks appear in the matrix, and in what
 * order. One ArrangeTreeModel holds the full project tree, and two TreeModelTransformer views of
 * it are filtered by the shared visibleNodes set: leaves in the set show in the visible tree, and
 * the rest show in the hidden tree. The SelectPanel moves nodes between the two sides through two
 * controllers, which only edit visibleNodes and reapply the filters. On confirm, the visible
 * tree's layout is written back to the project's MatrixTreeConnectionModel, and release drops the
 * project.
 */
package se.belbezo.ecolego.ui.workbench.views.matrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

import se.belbezo.ecolego.domain.ExternalSubSystem;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.model.MatrixTreeConnectionModel;
import se.belbezo.ecolego.presentation.model.WorkspaceTreeNodeFactory;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.tree.BlockSubSystemTreeNode;
import se.belbezo.ecolego.ui.component.tree.DataObjectTreeNode;
import se.belbezo.ecolego.ui.component.tree.ExternalSubSystemTreeNode;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ISelectionController;
import se.belbezo.facilialib.gui.component.SelectPanel;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;

/**
 * Lets users choose which nodes are shown in the matrix, moving them
 * between a hidden and a visible tree.
 *
 */
public class ArrangeMatrixDialog extends AbstractDialog
{
	
    private JXTree visibleTree;
    private JXTree hiddenTree;
    private ArrangeTreeModel arrangeModel;
    private TreeModelTransformer<DefaultMutableTreeNode> hiddenModel;
    private TreeModelTransformer<DefaultMutableTreeNode> visibleModel;
    /**
     * Shared membership set that decides which side each leaf shows on. It is filled while the
     * tree is built and afterwards changed only by the two controllers.
     */
    private Set<DefaultMutableTreeNode> visibleNodes;
	private VisibleFilter visibleFilter;
    private SelectPanel selectP;
	private VisibleFilter hiddenFilter;
	private EcolegoProject project;

	
	public ArrangeMatrixDialog()
	{
		getDialog().setTitle(EcolegoMessages.getString("ArrangeMatrixDialog.Title"));
		getDialog().setSize(500,600);
	}

	/**
	 * Rebuilding the model refills visibleNodes, so the filters are reapplied afterwards. This
	 * needs arrangeModel, which createComponents creates.
	 */
	public void setProject(EcolegoProject project)
	{
		this.project=project;
		arrangeModel.setProject(project);
		refreshFilters();
	}
	
	protected void refreshFilters()
	{
		visibleModel.setFilter(visibleFilter);
		hiddenModel.setFilter(hiddenFilter);
	}

    @Override
	public void cancel()
	{
		super.cancel();
	}

    @Override
	public void confirm()
	{
		// The arrangement is written before super.confirm closes the dialog.
		rearrange((DefaultMutableTreeNode) visibleModel.getRoot());
		super.confirm();
	}

    @Override
	protected void release()
	{
		// Replaces the tree with an empty root, so neither the model nor the dialog keeps a
		// reference to the project.
		arrangeModel.setProject(null);
		project=null;
	}
	
	/**
	 * Depth-first walk of the filtered visible tree. For each subsystem node it collects the user
	 * objects of its visible children in display order, recurses into each child, and then passes
	 * the list to the tree connection model. Nodes whose user object is not an ISubSystem are
	 * skipped, and a subsystem with no visible children is passed an empty list.
	 */
	private void rearrange(DefaultMutableTreeNode node)
	{
		if (node.getUserObject() instanceof ISubSystem)
		{
			 ISubSystem subSystem=
				 (ISubSystem) node.getUserObject();
			List<IDataObject> children=new ArrayList<IDataObject>();
			for (int i = 0; i < visibleModel.getChildCount(node); i++)
			{
				DefaultMutableTreeNode child = (DefaultMutableTreeNode)
					visibleModel.getChild(node,i);
				children.add((IDataObject) child.getUserObject());
				rearrange(child);
			}
			
			project.getPresentationModel().getTreeConnectionModel().
				rearrange(subSystem,children);
		}
	}

    @Override
	protected void createComponents()
	{
		arrangeModel=new ArrangeTreeModel();
		
		visibleTree=ComponentFactory.createTree();
		// Both transformers wrap the same arrangeModel, so a rebuild shows up in both trees at
		// once.
		visibleModel=new TreeModelTransformer(visibleTree,arrangeModel);
		visibleTree.setModel(visibleModel);
		
		hiddenTree=ComponentFactory.createTree();
		hiddenModel=new TreeModelTransformer(hiddenTree,arrangeModel);
		hiddenTree.setModel(hiddenModel);

		visibleNodes=new HashSet<DefaultMutableTreeNode>();
		visibleFilter=new VisibleFilter(true);
		hiddenFilter=new VisibleFilter(false);
		
		// The hidden tree is passed first and the visible tree second, each paired with the
		// controller that turns moves into changes to visibleNodes.
		selectP=new SelectPanel(ComponentFactory.createScrollPane(hiddenTree),
				new HiddenController(), ComponentFactory
						.createScrollPane(visibleTree),
				new VisibleController());

		selectP.setDefaultDividerLocation(0.5);

	}

    @Override
	protected JComponent createView()
	{
		return selectP;
	}
	
	public void showDialog(EcolegoProject project)
	{
		setProject(project);
		super.showDialog();
	}
	
	/**
	 * Filter for one side: the flag is true for the visible tree and false for the hidden one.
	 */
	public class VisibleFilter implements TreeModelTransformer.Filter<DefaultMutableTreeNode>
	{
		private final boolean visible;

		public VisibleFilter(boolean visible)
		{
			this.visible=visible;
		}
		
		public boolean acceptNode(TreePath parent,DefaultMutableTreeNode node,boolean leaf)
		{
			// Only leaves are judged: a leaf passes when its membership in visibleNodes equals the
			// flag, and every call for a non-leaf returns false.
			if (leaf)
				return visibleNodes.contains(node)==visible;
			else
				return false;
		}
		
	}

	
	public class ArrangeTreeModel extends DefaultTreeModel
	{
		ArrangeTreeNodeFactory factory = new ArrangeTreeNodeFactory();

		public ArrangeTreeModel()
		{
			// Dummy to avoid nullpointer exceptions.
			super(new DefaultMutableTreeNode());
		}

		/**
		 * Clears the factory's node registry and visibleNodes before rebuilding, because the
		 * factory marks nodes visible as it creates them. A null project yields an empty root.
		 */
		public void setProject(EcolegoProject project)
		{
			factory.removeAll();
			visibleNodes.clear();
			
			DefaultMutableTreeNode root;
			if (project!=null)
			{
				root = factory.createTreeNode(null,
						 project.getDataModel().getRootSubSystem());
			}
			else
			{
				root=new DefaultMutableTreeNode();
			}
			setRoot(root);
		}

		private class ArrangeTreeNodeFactory extends WorkspaceTreeNodeFactory
		{

			/**
			 * Builds one node per value, plus the whole subtree for a subsystem. Blocks become
			 * DataObjectTreeNodes, and any other value gets an empty node.
			 */
			@Override
			public DefaultMutableTreeNode createFactoryTreeNode(
					DefaultMutableTreeNode parent, Object value, Object type)
			{
				DefaultMutableTreeNode node = null;
				if (value instanceof ISubSystem)
				{
					ISubSystem subSystem = (ISubSystem) value;
					DataModel dataModel = DataModel.getDataModel(subSystem);
					DataObjectFinder finder = dataModel.getFinder();
					MatrixTreeConnectionModel matrixModel = dataModel
							.getParent().getPresentationModel()
							.getTreeConnectionModel();
					// The root subsystem gets the BLOCKS label, and external subsystems get their
					// own node type.
					if (subSystem.isRoot())
					{
						node = new BlockSubSystemTreeNode(subSystem,
								EcolegoLabels.BLOCKS);
					}
					else if (subSystem instanceof ExternalSubSystem)
					{
						node = new ExternalSubSystemTreeNode(
								(ExternalSubSystem) subSystem);
					}
					else
					{
						node = new BlockSubSystemTreeNode(subSystem);
					}

					// A subsystem that the matrix model shows is marked visible, together with the
					// children the matrix lists, which are created first and in matrix order. For
					// example, if the matrix lists S with [B, A] and the finder gives components
					// A, B, C, the children become B and A (visible), followed by C (hidden).
					DefaultMutableTreeNode matrixNode = matrixModel
							.getTreeNodeFactory().getNodeForValue(value);
					if (matrixNode != null)
					{
						visibleNodes.add(node);
						for (int i = 0; i < matrixNode.getChildCount(); i++)
						{
							DefaultMutableTreeNode matrixChild = (DefaultMutableTreeNode) matrixNode
									.getChildAt(i);
							DefaultMutableTreeNode child = createTreeNode(
									node, matrixChild.getUserObject(), type);
							visibleNodes.add(child);
						}
					}

					Collection<ISubSystem> subs = finder.getSubSystems(subSystem);
					for (ISubSystem sub : subs)
					{
						// The getNodeForValue check skips anything already created from the matrix
						// children, so each value gets a single node, and the nodes added here
						// start hidden.
						if (getNodeForValue(sub) == null)
						{
							createTreeNode(node, sub, type);
						}
					}
					Collection<IComponent> comps = finder.getComponents(subSystem);
					for (IComponent comp : comps)
					{
						if (getNodeForValue(comp) == null)
						{
							createTreeNode(node, comp);
						}
					}
				}
				else if (value instanceof IBlock)
				{
					node = new DataObjectTreeNode((IDataObject) value);
				}
				else
				{
					node = new DefaultMutableTreeNode(null);
				}
				// The node is attached to its parent here, so callers receive a node that is
				// already in the tree.
				if (node != null && parent != null)
				{
					parent.add(node);
				}
				return node;
			}
		}
	}

	private class VisibleController implements ISelectionController<DefaultMutableTreeNode>
	{

	    /**
	     * Moving a node to the visible side means adding it to visibleNodes.
	     */
	    public void addObjects(DefaultMutableTreeNode... objects)
	    {
	    	visibleNodes.addAll(Arrays.asList(objects));
	    	refreshFilters();
	    }

	    /**
	     * Selected internal nodes are expanded to all their leaves; the set drops duplicates when
	     * a parent and one of its leaves are both selected.
	     */
	    public DefaultMutableTreeNode[] getSelectedObjects()
	    {
	    	int[] rows=visibleTree.getSelectionRows();
	    	Set<DefaultMutableTreeNode> objects=new HashSet<DefaultMutableTreeNode>(rows.length);
	    	for (int i = 0; i < rows.length; i++)
	    	{
	    		DefaultMutableTreeNode node=(DefaultMutableTreeNode)
	    			visibleTree.getPathForRow(rows[i]).getLastPathComponent();
	    		addToSet(objects,node);
	    	}
	    	return objects.toArray(
					new DefaultMutableTreeNode[objects.size()]);
	    }

	    /**
	     * Collects leaves only. A node with no children counts as a leaf, so an empty tree yields
	     * just its root.
	     */
	    void addToSet(Set<DefaultMutableTreeNode> objects, DefaultMutableTreeNode node)
	    {
	    	if (node.getChildCount()>0)
	    		for (int i = 0; i < node.getChildCount(); i++)
	    		{
	    			addToSet(objects,(DefaultMutableTreeNode)node.getChildAt(i));
	    		}
	    	else
	    		objects.add(node);
	    }

	    public void removeObjects(DefaultMutableTreeNode... objects)
	    {
	    	visibleNodes.removeAll(Arrays.asList(objects));
	    	refreshFilters();
	    }

	    public void setObjects(DefaultMutableTreeNode... objects)
	    {
	    	// Replaces the visible set wholesale with the given nodes.
	    	visibleNodes.clear();
	    	addObjects(objects);
	    }

		public boolean hasObjects()
		{
			// Counts the top-level children of the filtered model, not of the full tree.
			return visibleTree.getModel().getChildCount(visibleTree.getModel().getRoot())>0;
		}

		public DefaultMutableTreeNode[] getObjects()
		{
	    	Set<DefaultMutableTreeNode> objects=new HashSet<DefaultMutableTreeNode>();
	    	addToSet(objects,(DefaultMutableTreeNode)visibleTree.getModel().getRoot());
	    	return objects.toArray(
				new DefaultMutableTreeNode[objects.size()]);
		}

		public boolean hasSelectedObjects()
		{
			return !visibleTree.isSelectionEmpty();
		}
	}
	
	private class HiddenController implements ISelectionController<DefaultMutableTreeNode>
	{

	    /**
	     * The hidden tree is the complement of visibleNodes, so adding a node here removes it from
	     * the set, and removing a node adds it.
	     */
	    public void addObjects(DefaultMutableTreeNode... objects)
	    {
	    	visibleNodes.removeAll(Arrays.asList(objects));
	    	refreshFilters();
	    }

	    public DefaultMutableTreeNode[] getSelectedObjects()
	    {
	    	int[] rows=hiddenTree.getSelectionRows();
	    	Set<DefaultMutableTreeNode> objects=new HashSet<DefaultMutableTreeNode>(rows.length);
	    	for (int i = 0; i < rows.length; i++)
	    	{
	    		DefaultMutableTreeNode node=(DefaultMutableTreeNode)
	    			hiddenTree.getPathForRow(rows[i]).getLastPathComponent();
	    		addToSet(objects,node);
	    	}
	    	return objects.toArray(
					new DefaultMutableTreeNode[objects.size()]);
	    }

	    void addToSet(Set<DefaultMutableTreeNode> objects, DefaultMutableTreeNode node)
	    {
	    	if (node.getChildCount()>0)
	    		for (int i = 0; i < node.getChildCount(); i++)
	    		{
	    			addToSet(objects,(DefaultMutableTreeNode)node.getChildAt(i));
	    		}
	    	else
	    		objects.add(node);
	    }

	    public void removeObjects(DefaultMutableTreeNode... objects)
	    {
	    	visibleNodes.addAll(Arrays.asList(objects));
	    	refreshFilters();
	    }

	    public void setObjects(DefaultMutableTreeNode... objects)
	    {
	    	// Clearing visibleNodes puts every leaf on the hidden side.
	    	visibleNodes.clear();
	    	refreshFilters();
	    }

		public boolean hasObjects()
		{
			return hiddenTree.getModel().getChildCount(hiddenTree.getModel().getRoot())>0;
		}

		public DefaultMutableTreeNode[] getObjects()
		{
	    	Set<DefaultMutableTreeNode> objects=new HashSet<DefaultMutableTreeNode>();
	    	addToSet(objects,(DefaultMutableTreeNode)hiddenTree.getModel().getRoot());
	    	return objects.toArray(
				new DefaultMutableTreeNode[objects.size()]);
		}

		public boolean hasSelectedObjects()
		{
			return !hiddenTree.isSelectionEmpty();
		}
	}

	
	/**
	 * Launcher that builds a hierarchical test project and opens the dialog on it.
	 */
	public static void main(String[] args) throws Exception
	{
		Initializer.init(false);
		EcolegoProject project=new EcolegoProject("Hej");
		
		TestUtil.createHierarchicalTestModel(project);
		
		ArrangeMatrixDialog dialog=new ArrangeMatrixDialog();
		dialog.showDialog(project);
	}
}
