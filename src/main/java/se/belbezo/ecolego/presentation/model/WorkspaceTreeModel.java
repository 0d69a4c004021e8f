/*
 * Keeps a Swing tree in step with the Workspace singleton. The root is built by the node factory
 * from the workspace. Four listeners, registered at construction, turn workspace and
 * property-change events into node inserts, removals and moves. Project events add or drop whole
 * project subtrees under the root, "elements" events add or remove child nodes, name events
 * re-sort a renamed node among its siblings, and "sub-system" events move a block or subsystem
 * node under its new parent. The factory both builds nodes and is asked which node shows a given
 * value, so removals here also go through the factory.
 */
package se.belbezo.ecolego.presentation.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.domain.valuecontainer.IIndexList;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.domain.workspace.WorkspaceEvent;
import se.belbezo.facilialib.domain.workspace.WorkspaceListener;
import se.belbezo.facilialib.gui.component.tree.ITreeNodeFactory;
import se.belbezo.facilialib.gui.component.tree.IWorkspaceTreeModel;
import se.belbezo.facilialib.util.EventUtil;

public class WorkspaceTreeModel extends DefaultTreeModel implements IWorkspaceTreeModel {

	/** Global instance **/
	public static WorkspaceTreeModel instance;
	
	// Model
	protected Workspace workspace = Workspace.getWorkspace();
	
	// Listeners	
	protected WorkspaceListener workspaceHandler;
	protected PropertyChangeListener addRemoveHandler;
	protected PropertyChangeListener nameHandler;	
	protected PropertyChangeListener moveHandler;

	// Factory
	protected WorkspaceTreeNodeFactory treeNodeFactory;
	
	/**
	 * Builds the shared model with a fresh factory on the first call and returns that same object
	 * on every later call.
	 */
	public static WorkspaceTreeModel getInstance() {
		
		if (instance == null) {
			instance = new WorkspaceTreeModel(new WorkspaceTreeNodeFactory());
		}
		
		return instance;
	}

	public WorkspaceTreeModel() {
		this(new WorkspaceTreeNodeFactory());
	}
	
	public WorkspaceTreeModel(ITreeNodeFactory<?> factory) {
		// Starts without a root; setTreeNodeFactory supplies one built from the workspace, which
		// is already assigned because field initializers run before the rest of the constructor
		// body.
		super(null);
		setTreeNodeFactory(factory);
		createListeners();
	}
	
	/**
	 * The "full-name" listener is added only if RendererUtil reports full names in use at
	 * construction time; changing that option later does not add or remove the listener.
	 */
	protected void createListeners() {
		workspaceHandler = new WorkspaceHandler();		
		addRemoveHandler = new AddRemoveHandler();
		nameHandler = new NameHandler();
		moveHandler = new MoveHandler();

		workspace.addWorkspaceListener(workspaceHandler);
		workspace.addPropertyChangeListener("elements", addRemoveHandler);
		workspace.addPropertyChangeListener("name", nameHandler);		
		
		if ( RendererUtil.isUseFullName() ) {
			workspace.addPropertyChangeListener("full-name", nameHandler);
		}
		
		workspace.addPropertyChangeListener("sub-system", moveHandler);
	}
	
	public class WorkspaceHandler implements WorkspaceListener {
		public void projectChanged(WorkspaceEvent event) {						
			
			EcolegoProject project = (EcolegoProject)event.getProject();			
					 			
			// CREATED and OPENED both build the project subtree under the root, CLOSED removes it,
			// and every other event type is ignored.
			if ( event.getType() == WorkspaceEvent.Type.CREATED || event.getType() == WorkspaceEvent.Type.OPENED) {				
				WorkspaceTreeModel.this.createNode((DefaultMutableTreeNode)getRoot(), project);
			} 
			else if ( event.getType() == WorkspaceEvent.Type.CLOSED ) {				
				WorkspaceTreeModel.this.removeNode((DefaultMutableTreeNode)getRoot(), project);
			}						
		}		
	}
	
	public class AddRemoveHandler implements PropertyChangeListener {		
		public void propertyChange(PropertyChangeEvent evt) {
			
			// Dont care about anything else than changes in a DataObjectModel
			if (!( evt.getSource() instanceof DataObjectModel )) {
				return;
			}
			
			// Index lists are skipped even when they are DataObjectModels.
			if ( evt.getSource() instanceof IIndexList ) {
				return;
			}
			
			// A replace runs this removal with the old value and then the addition below with the
			// new value, so the old node is gone before the new one is made.
			if (EventUtil.isRemoved(evt) || EventUtil.isReplace(evt)) {
				IDataObject d = (IDataObject)evt.getOldValue();				
				ISubSystem parentSubSystem = d.getSubSystem();
				
				// Objects without a tree node are ignored
				if ( treeNodeFactory.getNodeForValue(d) != null ) {
				
				// remove from the parent subsystem node
				if (d instanceof ISubSystem) {					
					// Subsystems and blocks hang under the node of their owning subsystem, not
					// under the event source, so the parent node is found from d.getSubSystem()
					// and the first node listed for it is used.
					DefaultMutableTreeNode blockSubSystemNode = treeNodeFactory.getNodesForValue(parentSubSystem).get(0);
					WorkspaceTreeModel.this.removeNode(blockSubSystemNode, d);
				}
				else if (d instanceof IBlock){
					List<DefaultMutableTreeNode> blockSubSystemNodes = treeNodeFactory.getNodesForValue(parentSubSystem);
					if (blockSubSystemNodes != null && blockSubSystemNodes.size() > 0) {
						WorkspaceTreeModel.this.removeNode(blockSubSystemNodes.get(0), d);
					}
				}
				else {
					// Any other object sits directly under the node of the model that fired the
					// event.
					DefaultMutableTreeNode parent = treeNodeFactory.getNodeForValue(evt.getSource());
					if ( parent != null ) {
						WorkspaceTreeModel.this.removeNode(parent, d);
					}
				}					
				}
			}					
			if (EventUtil.isAdded(evt) || EventUtil.isReplace(evt)) {
				IDataObject d = (IDataObject)evt.getNewValue();
				ISubSystem parentSubSystem = d.getSubSystem();
				
				// add to the parent subsystem node
				if (d instanceof ISubSystem) {
					DefaultMutableTreeNode blockSubSystemNode = treeNodeFactory.getNodesForValue(parentSubSystem).get(0);					
					WorkspaceTreeModel.this.createNode(blockSubSystemNode, d);
				}
				else if (d instanceof IBlock){
					DefaultMutableTreeNode blockSubSystemNode = treeNodeFactory.getNodesForValue(parentSubSystem).get(0);
					WorkspaceTreeModel.this.createNode(blockSubSystemNode, d);
				}
				else {
					DefaultMutableTreeNode parent = treeNodeFactory.getNodeForValue(evt.getSource());
					if ( parent != null ) {
						WorkspaceTreeModel.this.createNode(parent, d);
					}
				}
			}
		}
	}
	
	public class MoveHandler implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {			

			// The source is the moved object, and the new value is the subsystem it now belongs
			// to.
			IDataObject d = (IDataObject)evt.getSource();
			boolean sub = d instanceof ISubSystem;
			boolean block = d instanceof IBlock;
			
			if ( sub || block ) {
				ISubSystem newSub = (ISubSystem)evt.getNewValue();
				DefaultMutableTreeNode newBlockParentSubSystemNode = treeNodeFactory.getNodesForValue(newSub).get(0);
				
				if ( sub ) {
					DefaultMutableTreeNode blockSubSystemNode = treeNodeFactory.getNodesForValue(d).get(0);
					// The node is detached before findIndex so it is not compared against itself,
					// which matters when the old and new parent are the same.
					WorkspaceTreeModel.this.removeNodeFromParent(blockSubSystemNode);	
					
					int blockIndex = WorkspaceTreeNodeFactory.findIndex(newBlockParentSubSystemNode, blockSubSystemNode);					
					WorkspaceTreeModel.this.insertNodeInto(blockSubSystemNode, newBlockParentSubSystemNode, blockIndex);										
				}
				else if ( block ) {
					DefaultMutableTreeNode blockSubSystemNode = treeNodeFactory.getNodesForValue(d).get(0);					
					WorkspaceTreeModel.this.removeNodeFromParent(blockSubSystemNode);

					int blockIndex = WorkspaceTreeNodeFactory.findIndex(newBlockParentSubSystemNode, blockSubSystemNode);	
					WorkspaceTreeModel.this.insertNodeInto(blockSubSystemNode, newBlockParentSubSystemNode, blockIndex);										
				}	
			}						
		}
	}
	
	public class NameHandler implements PropertyChangeListener {		

		public void propertyChange(PropertyChangeEvent evt) {

			// Every node showing the renamed object is updated, not only the first.
			List<DefaultMutableTreeNode> nodes = treeNodeFactory.getNodesForValue(evt.getSource());
			if ( nodes != null ) {
				for ( DefaultMutableTreeNode node : nodes ) {

					DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();

					// The label may change the sort order, so the node is reinserted
					// unless it is the only child.
					if (parent.getChildCount() == 1) {
						WorkspaceTreeModel.this.nodeChanged(node);
					}
					else {
						// Removing first lets findIndex rank the node against its siblings only;
						// for example, with siblings "A", "C", "D" and a node renamed from "B" to
						// "E", the remaining siblings are A, C, D, none sorts after E, and it is
						// reinserted at index 3.
						WorkspaceTreeModel.this.removeNodeFromParent(node);

						int newIndex = WorkspaceTreeNodeFactory.findIndex(parent, node);
						WorkspaceTreeModel.this.insertNodeInto(node, parent, newIndex);					
					}
				}
			}
		}
	}
	
	public DefaultMutableTreeNode createNode(DefaultMutableTreeNode parent, Object child_user_object) {        
        return createNode(parent, child_user_object, null);
    }
	
	public DefaultMutableTreeNode createNode(DefaultMutableTreeNode parent, Object child_user_object, String type) {        
		
		// The factory inserts the new child into parent at its sorted position, so this method
		// only reports that insertion to tree listeners, using the child's index.
		DefaultMutableTreeNode child = treeNodeFactory.createTreeNode(parent, child_user_object, type);

		int index = parent.getIndex(child);	        
        nodesWereInserted(parent, new int[] {index});        
           
        return child;
    }
	
	public void removeNode(DefaultMutableTreeNode parent, Object user_object) {
		
		DefaultMutableTreeNode node = treeNodeFactory.getNodeForValue(parent, user_object);
		if ( node != null ) {
			// The node leaves the factory's records before it is detached from the tree.
			removeFromFactory(node);			      
			removeNodeFromParent(node);
		}		
	}
	
	private void removeFromFactory(DefaultMutableTreeNode node) {
		treeNodeFactory.removeTreeNode(node);
	}

	@SuppressWarnings("unchecked")
	public ITreeNodeFactory getTreeNodeFactory() {
		return treeNodeFactory;
	}

	@SuppressWarnings("unchecked")
	public void setTreeNodeFactory(ITreeNodeFactory treeNodeFactory) {
		// The cast accepts only a WorkspaceTreeNodeFactory; a null factory leaves the current root
		// unchanged.
		this.treeNodeFactory = (WorkspaceTreeNodeFactory)treeNodeFactory;
		if (treeNodeFactory != null) {
			// Building the workspace node recursively builds every open project's subtree.
			setRoot(treeNodeFactory.createTreeNode(null, workspace));
		}
	}
	
}
