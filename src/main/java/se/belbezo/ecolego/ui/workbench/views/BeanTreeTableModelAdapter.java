/*
 * Presents a DataModel as a SwingX tree table. The tree is made of DefaultMutableTreeNode objects
 * built by an ITreeNodeFactory, and each column value comes from an IBeanModel applied to a node's
 * user object. setTreeNodeFactory must be called before setModel, because refresh, createNode and
 * removeNode all use the factory. Every structural change goes through the inherited modelSupport
 * so that listening views are notified. nodesChanged fires change events for every path that leads
 * to a given user object, and can optionally repeat this for each ancestor.
 */
package se.belbezo.ecolego.ui.workbench.views;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.tree.TreeModelSupport;
import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.ui.component.table.IBeanTreeTableModel;
import se.belbezo.ecolego.ui.workbench.views.blocks.AbstractTreeTableNodeFactory;
import se.belbezo.facilialib.gui.component.table.IBeanModel;
import se.belbezo.facilialib.gui.component.tree.ITreeNodeFactory;
import se.belbezo.facilialib.gui.component.tree.IWorkspaceTreeModel;

/**
 * Adapter for a {@link AbstractTreeTableModel}
 */
public class BeanTreeTableModelAdapter<V> extends AbstractTreeTableModel implements IWorkspaceTreeModel,
		IBeanTreeTableModel<V> {
	/**
	 * Package-private and null until setTreeNodeFactory assigns it; it is the only source of nodes
	 * apart from the empty placeholder roots.
	 */
	ITreeNodeFactory<DefaultMutableTreeNode> treeNodeFactory;

	protected DataModel model;

	private final IBeanModel<Object> beanModel;

	private final boolean asksAllowsChildren = true;

	public TreeModelSupport getModelSupport() {
		return modelSupport;
	}

	/**
	 * Creates a new BeanTreeTableModelAdapter with an empty root node. Use the
	 * setModel method to assign the data model.
	 * 
	 * @param beanModel
	 */
	@SuppressWarnings("unchecked")
	public BeanTreeTableModelAdapter(IBeanModel beanModel) {
		// The root starts as an empty node, so the tree can be displayed before any model is
		// assigned.
		super(new DefaultMutableTreeNode());
		this.beanModel = beanModel;
	}

	public void setModel(DataModel model) {
		this.model = model;
		refresh();
	}

	public IBeanModel getBeanModel() {
		return beanModel;
	}

	public void refresh() {
		// The factory is cleared before the new root is built, so it keeps no nodes from the
		// previous model.
		treeNodeFactory.removeAll();

		if (model != null) {

			// get the userObject of the root node

			setRoot(treeNodeFactory.createTreeNode(null, getRootObject()));

		} else {

			// With no model there is nothing to build, so the root becomes a bare placeholder node
			// again.
			setRoot(new DefaultMutableTreeNode());
		}
	}

	public DataModel getModel() {
		return model;
	}

	public Object getRootObject() {
		// Requires a non-null model; refresh only calls this after checking that one is set.
		return model.getRootSubSystem();

	}

	private void setRoot(DefaultMutableTreeNode root) {
		// Assigns the inherited root field and fires a new-root event so views reload the whole
		// tree.
		this.root = root;
		modelSupport.fireNewRoot();
	}

	public DefaultMutableTreeNode createNode(DefaultMutableTreeNode parent, Object childUserObject) {
		return createNode(parent, childUserObject, null);
	}

	public void insertNodeInto(DefaultMutableTreeNode newChild, DefaultMutableTreeNode parent, int index) {
		parent.insert(newChild, index);
		modelSupport.fireChildAdded(new TreePath(parent.getPath()), index, newChild);
	}

	public void removeNodeFromParent(DefaultMutableTreeNode node) {
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();

		if (parent == null) {
			throw new IllegalArgumentException("node does not have a parent.");
		}

		// The index is read before removal, because after parent.remove the node is no longer a
		// child and getIndex would return -1 instead of its old position.
		int index = parent.getIndex(node);
		parent.remove(node);
		modelSupport.fireChildRemoved(new TreePath(parent.getPath()), index, node);
	}

	public DefaultMutableTreeNode createNode(DefaultMutableTreeNode parent, Object childUserObject, String type) {
		DefaultMutableTreeNode child = treeNodeFactory.createTreeNode(parent, childUserObject,
				type);

		int index;
		// The index is read back from the parent, so the event carries a meaningful index only if
		// the factory has already inserted the child there.
		index = parent.getIndex(child);

		modelSupport.fireChildAdded(new TreePath(parent.getPath()), index, child);

		return child;
	}

	public void removeNode(DefaultMutableTreeNode parent, Object userObject) {
		DefaultMutableTreeNode node = treeNodeFactory.getNodeForValue(parent, userObject);
		if (node != null) {
			// The factory forgets the node before it is detached and the removal event fires; a
			// user object with no node under this parent is ignored.
			removeFromFactory(node);
			removeNodeFromParent(node);
		}
	}

	private void removeFromFactory(DefaultMutableTreeNode node) {
		treeNodeFactory.removeTreeNode(node);

	}

	public ITreeNodeFactory<DefaultMutableTreeNode> getTreeNodeFactory() {
		return treeNodeFactory;
	}

	public void setTreeNodeFactory(ITreeNodeFactory treeNodeFactory) {
		this.treeNodeFactory = treeNodeFactory;
	}

	// ------------ AbstractTreeTableModel methods ----------------------

	@Override
	public Object getChild(Object parent, int index) {
		// The casts here and in the other model methods rely on every node being a
		// DefaultMutableTreeNode, as created by the factory or by the constructor and refresh.
		return ((DefaultMutableTreeNode) parent).getChildAt(index);
	}

	@Override
	public int getChildCount(Object parent) {
		return ((DefaultMutableTreeNode) parent).getChildCount();
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		return ((DefaultMutableTreeNode) parent).getIndex((DefaultMutableTreeNode) child);
	}

	public int getColumnCount() {
		// Without a bean model the table has zero columns, and the other column methods return
		// null or false.
		return beanModel == null ? 0 : beanModel.getAttributeCount();
	}

	@SuppressWarnings("unchecked")
	public Object getValueAt(Object node, int column) {
		// The value is read from the node's user object, not from the node itself.
		return beanModel == null ? null : beanModel.getAttribute(column,
				((DefaultMutableTreeNode) node).getUserObject());
	}

	public Class<?> getColumnClass(int column) {
		return beanModel == null ? null : beanModel.getAttributeClass(column);
	}

	public String getColumnName(int column) {
		return beanModel == null ? null : beanModel.getAttributeName(column);
	}

	@SuppressWarnings("unchecked")
	public boolean isCellEditable(Object node, int column) {
		return beanModel == null ? false : beanModel.isEditable(column,
				((DefaultMutableTreeNode) node).getUserObject());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setValueAt(Object value, Object node, int column) {
		if (beanModel != null) {
			beanModel.setAttribute(value, column, ((DefaultMutableTreeNode) node)
					.getUserObject());
		}
		super.setValueAt(value, node, column);
	}

	@Override
	public boolean isLeaf(Object node) {
		// Leaf status follows getAllowsChildren rather than the child count, so a node that allows
		// children but has none still shows as expandable.
		return !((TreeNode) node).getAllowsChildren();
	}

	@SuppressWarnings("unchecked")
	@Override
	public V createEmptyValue() {
		return beanModel != null ? (V) beanModel.createEmptyValue() : null;
	}

	@Override
	public Object getBean(Object node) {
		return ((DefaultMutableTreeNode) node).getUserObject();
	}

	@Override
	public Object getPrototypeValue(int col) {
		return beanModel != null ? beanModel.getPrototypeValue(col) : null;
	}

	@Override
	public boolean isVisibleByDefault(int col) {
		return beanModel != null ? beanModel.isVisibleByDefault(col) : false;
	}

	public void createNodeForPath(TreePath path) {
		// Casting through Object lets the factory be treated as an AbstractTreeTableNodeFactory;
		// any other factory type fails here with a ClassCastException.
		AbstractTreeTableNodeFactory factory = (AbstractTreeTableNodeFactory) (Object) treeNodeFactory;
		int depth = factory.getMaximumDepth();
		// The maximum depth is set to 0 only for this one createChildren call and is restored
		// right after, so the factory's own setting is left unchanged.
		factory.setMaximumDepth(0);
		treeNodeFactory.createChildren((DefaultMutableTreeNode) path.getLastPathComponent());
		factory.setMaximumDepth(depth);
	}

	@SuppressWarnings("unchecked")
	public void nodesChanged(Object userObject, boolean propagate) {
		// A user object can appear at several places in the tree, so all paths to it are
		// refreshed. For root/A/B with propagate set, B's path fires, then every path to A, then
		// the root, whose missing parent path ends the recursion.
		TreePath[] path = treeNodeFactory.getPathsTo(userObject);
		for (TreePath p : path) {
			modelSupport.firePathChanged(p);
			// the root path has no parent to propagate to
			if (propagate && p.getParentPath() != null)
				nodesChanged(((DefaultMutableTreeNode) p.getParentPath().getLastPathComponent()).getUserObject(), true);
		}
	}

}
