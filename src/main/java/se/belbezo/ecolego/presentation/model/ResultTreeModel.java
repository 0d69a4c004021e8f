/*
 * Keeps a Swing tree of the published simulation outputs of the currently selected project. The
 * root has one node per simulation context, and output nodes hang under nested sub-system nodes.
 * The single shared instance listens for "selected-project" changes on the workbench selection
 * manager. Each change moves the result-model listener from the old project to the new one and
 * rebuilds the tree through init; later result-model events add, remove or relocate nodes one at a
 * time. The node factory maps user objects (context and output references) to their nodes, so each
 * insert and removal must keep the factory and the tree in step.
 */
package se.belbezo.ecolego.presentation.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.ecolego.simulation.model.ResultModelListener;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.ui.component.tree.SimulationInfoTreeNode;
import se.belbezo.ecolego.ui.workbench.views.results.ResultTreeNodeFactory;
import se.belbezo.facilialib.gui.component.tree.ITreeNodeFactory;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class ResultTreeModel extends DefaultTreeModel implements ResultModelListener, PropertyChangeListener {

    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static ResultTreeModel instance;

    protected PropertyChangeListener projectChangedHandler;
    protected ResultModelListener workspaceHandler;
    protected ResultTreeNodeFactory treeNodeFactory;
    /**
     * True only while changeOccured is running; the finally block resets it even when a handler
     * throws.
     */
    private boolean dataChanging;
    private EcolegoProject project;

	public static ResultTreeModel getInstance() {
		if (instance == null) {
			instance = new ResultTreeModel();
		}
		return instance;
	}

    /**
     * Cleared on every init and pruned of each user object in a removed subtree.
     */
    private final Set<OutputReference> childrenCreated = new HashSet<OutputReference>();

    protected ResultTreeModel() {
        // Placeholder root; it stays until init runs, which setupListeners only triggers when a
        // workbench exists.
        super(new DefaultMutableTreeNode("Root", true));
        setTreeNodeFactory(new ResultTreeNodeFactory());
        setupListeners();
    }



    public void setupListeners() {
        // Without a workbench no listener is registered and the tree keeps its empty placeholder
        // root.
        if (Workbench.isCreated()) {
            Workbench.getSelectionManager().addPropertyChangeListener("selected-project", (PropertyChangeListener)this);
            // A null old project means no listener is removed; loading the current selection right
            // away keeps the tree from staying empty until the next selection change.
            notifyProjectChanged(null, (EcolegoProject)Workbench.getSelectionManager().getSelectedProject());
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        EcolegoProject old = (EcolegoProject)event.getOldValue();
        EcolegoProject project = (EcolegoProject)event.getNewValue();

        notifyProjectChanged(old, project);
    }

    /**
     * Detaches from the old result model first so its events no longer reach this tree, then
     * attaches to the new one, then rebuilds. Either argument may be null; a null new project
     * leaves an empty root.
     */
    public void notifyProjectChanged(EcolegoProject old, EcolegoProject project) {
        if (old != null) {
            old.getSimulationModel().getResultModel().removeResultModelListener((ResultModelListener)this);
        }
        if (project != null) {
            project.getSimulationModel().getResultModel().addResultModelListener((ResultModelListener)this);
        }
        init(project);
    }

    public void init(EcolegoProject project) {
        this.project = project;
        DefaultMutableTreeNode newRoot = new DefaultMutableTreeNode("Root");
        // Dropping the factory mappings along with the old root matters: otherwise getNodeForValue
        // could return nodes that are no longer in the tree, and createNode would skip outputs it
        // believes already shown.
        setRoot(newRoot);
        treeNodeFactory.removeAll();
        childrenCreated.clear();
        if (project != null) {
            ResultModel resultModel = project.getSimulationModel().getResultModel();

            //Fixes the tree nodes order
            getTreeNodeFactory().setSorting(true);

            for (SimulationContext ctx : project.getSimulationModel().getContexts()) {
                ContextReference ctxRef = ctx.getReference();
                for (String id : ctx.getOutputIds()) {
                    OutputInfo info = ctx.getOutputInfo(id);
                    // Unpublished outputs get no node here.
                    if (info.isPublished()) {
                        createNode(resultModel, ctxRef, id);
                    }
                }
            }
            getTreeNodeFactory().setSorting(false);
        }
    }

    @Override
    public void changeOccured(ResultModelEvent event) {
        //TODO Is synchronization necessary??
        dataChanging = true;
        getTreeNodeFactory().setSorting(true);
        try {
            // Event types other than these three fall through and change nothing.
            switch(event.getType()) {
                case ResultModelEvent.TYPE_RESULTS_ADDED: // outputs added
                    ResultModel source = event.getSource();
                    createNodes(source, event.getContextReference(), event.getIds());
                    break;
                case ResultModelEvent.TYPE_RESULTS_REMOVED: // outputs removed
                    removeNodes(event.getContextReference());
                    break;
                case ResultModelEvent.TYPE_RESULTS_MOVED: // context transferred
                    moveNodes(event.getOldContextReference(), event.getContextReference());
                    break;
            }
        } finally {
            dataChanging = false;
        }
    }

    /**
     * Returns true if the model has not ended with the changing process.
     */
    public boolean isDataChanging() {
        return dataChanging;
    }

    /**
     * Removes the context node with all its outputs, then any ancestor left empty. A reference
     * with no node makes the factory return null, which removeNode ignores.
     */
    public void removeNodes(ContextReference ref) {
        DefaultMutableTreeNode node = treeNodeFactory.getNodeForValue(ref);
        removeNode(node);
    }

    /**
     * Relabels the existing context subtree instead of rebuilding it. A node for fromRef must
     * already exist.
     */
    public void moveNodes(ContextReference fromRef, ContextReference toRef) {
        SimulationInfoTreeNode oldCtxNode = (SimulationInfoTreeNode)treeNodeFactory.getNodeForValue(fromRef);

        //Move oldCtxNode (it is enough to move the root sub tree object)
        int index = getIndexOfChild(getRoot(), oldCtxNode);
        // The index is read before detaching because afterwards the node has no position under the
        // root. Reinserting at the same index keeps the context in its old place.
        removeNodeFromParent(oldCtxNode);
        oldCtxNode.setUserObject(toRef);
        oldCtxNode.setContext(project.getSimulationModel().getContext(toRef));

        treeNodeFactory.setUserObject(oldCtxNode, toRef);

        //Change the context of each node of the oldCtxNode sub tree
        Enumeration<DefaultMutableTreeNode> e = oldCtxNode.preorderEnumeration();
        while(e.hasMoreElements()) {
            DefaultMutableTreeNode node = e.nextElement();
            if (node != oldCtxNode) {
                // Every descendant gets a new reference for toRef. Sub-system references stay
                // sub-system references, so later lookups through createSubSystemReference still
                // find them.
                OutputReference old = (OutputReference)node.getUserObject();
                OutputReference moved = null;
                if ("sub-system".equals(old.getType())) {
                    moved = OutputReference.createSubSystemReference(toRef, old.getOutputId());
                } else {
                    moved = OutputReference.create(toRef, old.getOutputId());
                }
                node.setUserObject(moved);
                // The factory mapping is updated along with the node, so getNodeForValue(moved)
                // finds it and the old reference no longer resolves to it.
                treeNodeFactory.setUserObject(node, moved);
            }
        }

        //Add oldCtxNode to the new context/root
        insertNodeInto(oldCtxNode, (DefaultMutableTreeNode)getRoot(), index);
    }

    public void createNodes(ResultModel resultModel, ContextReference ctxRef, Collection<String> ids) {
        for (String id : ids) {
            createNode(resultModel, ctxRef, id);
        }
    }

    /**
     * Output nodes hang under their sub-system chain, which is created on demand. If an id has no
     * OutputInfo, its parent nodes are still created but the output gets no node; an output shown
     * already gets no second one.
     */
    private void createNode(ResultModel resultModel, ContextReference ctxRef, String id) {
        //Derive the sub-system name from the selected output object name
        String parentId = DataObjectFinder.getAncestorId(id);

        //Find or create the parent sub-system node
        DefaultMutableTreeNode parentNode = createParentNode(resultModel, ctxRef, parentId);
        // The info is read from the result model, not the context. The factory lookup stops a
        // second node for the same output reference.
        OutputInfo info = resultModel.getOutputInfo(ctxRef, id);
        OutputReference ref = OutputReference.create(ctxRef, id);
        if (info != null && treeNodeFactory.getNodeForValue(ref) == null) createNode(parentNode, ref, info);
    }

    /**
     * Walks up the ancestor chain until getAncestorId returns null, and stops early at the first
     * node that already exists. On the way back down it creates the missing levels top-down: the
     * context node under the root first, then each sub-system. The context node's type argument is
     * its SimulationContext; a sub-system node's type argument is its OutputInfo, which may be
     * null.
     */
    private DefaultMutableTreeNode createParentNode(ResultModel resultModel, ContextReference ctxRef, String id) {
        if (id == null) {
            DefaultMutableTreeNode node = treeNodeFactory.getNodeForValue(ctxRef);
            if (node == null) {
                node = createNode((DefaultMutableTreeNode)getRoot(), ctxRef, project.getSimulationModel().getContext(ctxRef));
            }
            return node;
        } else {
            DefaultMutableTreeNode node = treeNodeFactory.getNodeForValue(OutputReference.createSubSystemReference(ctxRef, id));

            if (node == null) {
                String ancestorId = DataObjectFinder.getAncestorId(id);
                DefaultMutableTreeNode parent = createParentNode(resultModel, ctxRef, ancestorId);
                OutputInfo info = resultModel.getOutputInfo(ctxRef, id);
                OutputReference ref = OutputReference.createSubSystemReference(ctxRef, id);

                node = createNode(parent, ref, info);
            }
            return node;
        }
    }

    public DefaultMutableTreeNode createNode(DefaultMutableTreeNode parent, Object childUserObject, Object type) {
        DefaultMutableTreeNode child = treeNodeFactory.createTreeNode(parent, childUserObject, type);
        // The factory attaches the child itself, so its index is read back rather than assumed to
        // be last. With sorting on, it can land anywhere among its siblings.
        int index = parent.getIndex(child);
        // Listeners are told of the insert only after the child has its final index.
        nodesWereInserted(parent, new int[] {index});
        return child;
    }

    public void createChildrenFor(TreePath path) {
    }

    /**
     * Removes the node, then climbs: every parent left without children is removed too, stopping
     * below the root. For example, removing the only output of a sub-system that is the only child
     * of its context removes the output, the sub-system and the context.
     */
    public void removeNode(DefaultMutableTreeNode node) {
        if (node != null && !node.isRoot()) {
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
            // The factory mapping is dropped before the node is detached.
            removeFromFactory(node);
            removeNodeFromParent(node);
            removeFromChildrenCreated(node);
            if (parent.getChildCount() == 0) {
                removeNode(parent);
            }
        }
    }

    private void removeFromChildrenCreated(DefaultMutableTreeNode node) {
        childrenCreated.remove(node.getUserObject());
        // Recurses, so the whole subtree leaves the set, not just the top node.
        for (int i = 0; i < node.getChildCount(); i++) {
            removeFromChildrenCreated((DefaultMutableTreeNode)node.getChildAt(i));
        }
    }

    private void removeFromFactory(DefaultMutableTreeNode node) {
        treeNodeFactory.removeTreeNode(node);
    }

    public ResultTreeNodeFactory getTreeNodeFactory() {
        return treeNodeFactory;
    }

    public void setTreeNodeFactory(ITreeNodeFactory treeNodeFactory) {
        // Any factory that is not a ResultTreeNodeFactory fails here with a ClassCastException.
        this.treeNodeFactory = (ResultTreeNodeFactory)treeNodeFactory;
    }

    public ResultModel getResultModel() {
        // Null while no project is selected.
        return project!=null?project.getSimulationModel().getResultModel():null;
    }
}
