/*
 * Keeps a Swing tree model in step with the singleton workspace. The root and every later node
 * come from a tree-node factory, which also keeps the mapping from user objects to their nodes.
 * Workspace events add a node under the root when a project is created or opened, and remove all
 * of a project's nodes when it is closed. Property-change events from listenable lists add a node
 * for each added element under the list's first node.
 */
package se.belbezo.facilialib.gui.component.tree;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import se.belbezo.facilialib.collections.IListenableList;
import se.belbezo.facilialib.domain.workspace.IProject;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.domain.workspace.WorkspaceEvent;
import se.belbezo.facilialib.domain.workspace.WorkspaceListener;
import se.belbezo.facilialib.util.EventUtil;

public class DefaultWorkspaceTreeModel extends DefaultTreeModel implements IWorkspaceTreeModel {

	Workspace workspace = Workspace.getWorkspace();

	WorkspaceListener workspaceHandler;

	PropertyChangeListener dataObjectHandler;


	/**
	 * Creates nodes, attaches them to their parent and tracks which nodes show each value; removal
	 * must go through it so the mapping stays current.
	 */
	ITreeNodeFactory<DefaultMutableTreeNode> treeNodeFactory;

	public DefaultWorkspaceTreeModel(ITreeNodeFactory  treeNodeFactory) {
		
		super(null);
		this.treeNodeFactory = treeNodeFactory;
		
		// The root is built with no parent, from the workspace.
		this.setRoot(treeNodeFactory.createTreeNode( null,workspace));
		this.workspace = workspace;

		workspaceHandler = new WorkspaceHandler();
		dataObjectHandler = new DataObjectHandler();

		workspace.addWorkspaceListener(workspaceHandler);
		workspace.addPropertyChangeListener( dataObjectHandler);

		
	}

	public class WorkspaceHandler implements WorkspaceListener {

		public WorkspaceHandler() {
			
		}

		public void projectChanged(WorkspaceEvent event) {
			
				IProject project = event.getProject();
				// Other event types leave the tree as it is.
				if (event.getType() == WorkspaceEvent.Type.CREATED || event.getType() == WorkspaceEvent.Type.OPENED) {
					createNode( ((DefaultMutableTreeNode) getRoot()),project);
				} else if (event.getType() == WorkspaceEvent.Type.CLOSED) {

					removeNode( project);
				}
			
		}
	}

	public  DefaultMutableTreeNode createNode(DefaultMutableTreeNode parent,Object childUserObject) {
		
		DefaultMutableTreeNode child = treeNodeFactory.createTreeNode( parent, childUserObject);
		// The factory is relied on to have attached the child, since its index is read back from
		// the parent to report the insertion.
		int index = parent.getIndex(child);
		 nodesWereInserted(parent, new int[] { index });
		 return child;
	}

	private void removeNode(Object userObject) {
		List<DefaultMutableTreeNode> nodes = treeNodeFactory.getNodesForValue( userObject);
		
		// iterate over a copy, the factory's list is modified while removing
		DefaultMutableTreeNode[] clones = nodes.toArray(new DefaultMutableTreeNode[nodes.size()]);

		for (DefaultMutableTreeNode node : clones) {
			// Unregisters the whole subtree before it is detached, so the factory keeps no entries
			// for descendants that leave the tree.
			removeFromFactory(node);
			removeNodeFromParent(node);
		}

	}
	private void removeFromFactory( DefaultMutableTreeNode node){
		
		
		treeNodeFactory.removeTreeNode( node);
		// Recurses depth first over all descendants, unregistering each node from the factory.
		for(int i=0;i<node.getChildCount();i++){
			removeFromFactory((DefaultMutableTreeNode)node.getChildAt(i));
		}
	}

	private class DataObjectHandler implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {

			if (evt.getSource() instanceof IListenableList && EventUtil.isAdded(evt)) {
				// The list's first registered node becomes the parent; a list with several nodes
				// gains the child under only that one.
				DefaultMutableTreeNode parent =  treeNodeFactory.getNodesForValue( evt.getSource()).get(0);
				createNode(parent, evt.getNewValue());
			}

		}

	}

	@Override
	public ITreeNodeFactory getTreeNodeFactory() {
		return treeNodeFactory;
	}
	
	@Override
	public void setTreeNodeFactory(ITreeNodeFactory treeNodeFactory) {
		// Only the reference is swapped; the existing tree is not rebuilt and its nodes stay
		// registered with the old factory.
		this.treeNodeFactory = treeNodeFactory;
	}

	
}
