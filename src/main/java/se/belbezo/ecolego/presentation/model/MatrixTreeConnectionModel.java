/*
 * Mirrors a sub-system of a DataModel as a Swing tree of cells for a matrix view, and keeps the
 * connections between component cells in a map outside the tree. Nodes are made and looked up by
 * value through a MatrixTreeNodeFactory; a null user object marks an empty cell. Three listeners
 * on the block model keep the tree in step with adds, removes, sub-system moves and visual
 * changes. Tree events go through a composed DefaultTreeModel, and connection changes go to
 * IConnectionModelListeners. CreationMode decides whether children and connections are built at
 * all: most building runs only under CREATE_NEW, and CREATE_NOTHING also turns off sub-system
 * moves.
 */
package se.belbezo.ecolego.presentation.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.UIManager;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.Pair;
import se.belbezo.facilialib.gui.component.matrix.ITreeConnectionModel;
import se.belbezo.facilialib.gui.event.ConnectionModelEvent;
import se.belbezo.facilialib.gui.event.IConnectionModelListener;
import se.belbezo.facilialib.util.EventUtil;

public class MatrixTreeConnectionModel implements ITreeConnectionModel, Cloneable {

	public static final int MODE_INSERT_EMPTY_WHEN_REMOVED = 0;
	public static final int MODE_DO_NOT_INSERT_EMPTY_WHEN_REMOVED = 1;

	/**
	 * Default mode removes nodes outright; MODE_INSERT_EMPTY_WHEN_REMOVED leaves an empty cell in
	 * the removed node's place instead.
	 */
	int mode = MODE_DO_NOT_INSERT_EMPTY_WHEN_REMOVED;

	public static enum CreationMode {
		CREATE_NOTHING, CREATE_NEW, CREATE_ALL;
	}

	public static final int DEFAULT_INITIAL_SUB_SYSTEM_SIZE = 3;

	public static final int DEFAULT_INITIAL_ROOT_SUB_SYSTEM_SIZE = 10;

	MatrixTreeNodeFactory treeNodeFactory;

	DataModel dataModel;

	protected PropertyChangeListener blockModelHandler;

	protected PropertyChangeListener subSystemHandler;

	/**
	 * Keyed by a (source node, target node) pair; each value is a grouping node outside the tree
	 * whose user object is that pair and whose children are the connection nodes between the two
	 * cells.
	 */
	Map<Pair<DefaultMutableTreeNode>, DefaultMutableTreeNode> connections;

	ISubSystem rootSubSystem;

	/**
	 * Set by addConnection so that the next "elements" event, raised by its own add to the block
	 * model, is swallowed by AddRemoveHandler instead of building a second node for the same
	 * connection.
	 */
	boolean ignoreComponentEvent;

	List<IConnectionModelListener> connectionListeners;

	/**
	 * Number of empty cells given to a non-root sub-system that has no children when its node is
	 * built.
	 */
	protected int initialSubSystemSize = DEFAULT_INITIAL_SUB_SYSTEM_SIZE;

	protected int initialRootSubSystemSize = DEFAULT_INITIAL_ROOT_SUB_SYSTEM_SIZE;

	CreationMode creationMode;

	protected PropertyChangeListener visualChangeHandler;

	/**
	 * Creates a tree connection model for the root sub-system of the data
	 * model, creating nodes for new elements.
	 */
	public MatrixTreeConnectionModel(DataModel dataModel) {
		// Builds from the data model's root sub-system in CREATE_NEW mode, so the whole structure
		// and its connections are filled in.
		this(dataModel, dataModel.getRootSubSystem(),
				CreationMode.CREATE_NEW);
	}

	/**
	 * Creates a new tree connection model. The 'subSystem' parameter specifies
	 * from which subsystem the model should fill its structure from.
	 */
	public MatrixTreeConnectionModel(DataModel dataModel,
			ISubSystem subSystem, CreationMode creationMode) {
		super();
		// Created first because every later step that touches the root goes through it.
		delegate = new DefaultTreeModel(null, true);
		this.creationMode = creationMode;
		this.dataModel = dataModel;
		connections = new HashMap<Pair<DefaultMutableTreeNode>, DefaultMutableTreeNode>();
		connectionListeners = new ArrayList<IConnectionModelListener>();
		// Factory and cell sizes are set before createRootNode runs, since building the root reads
		// both.
		setTreeNodeFactory(new MatrixTreeNodeFactory());
		addListeners(dataModel);

		// UIManager.getInt returns 0 when the key is missing or not an Integer, so only positive
		// values replace the defaults.
		int rootSize = UIManager
				.getInt("matrixTreeNodeFactory.initialRootSubSystemSize");
		if (rootSize > 0) {
			setInitialRootSubSystemSize(rootSize);
		}

		int subSize = UIManager
				.getInt("matrixTreeNodeFactory.initialSubSystemSize");
		if (subSize > 0) {
			setInitialSubSystemSize(subSize);
		}

		// Under CREATE_NEW this builds the whole subtree and its connection groups; under the
		// other modes it yields only the bare root node.
		delegate.setRoot(createRootNode(subSystem));
		autoAddFilter = DefaultAutoAddFilter.INSTANCE;
	}

	/**
	 * Reads this.dataModel rather than the parameter, so the field must already be set. The
	 * add/remove and visual handlers hear every block-model property, while the sub-system handler
	 * hears only "sub-system".
	 */
	protected void addListeners(DataModel dataModel) {
		if (dataModel != null) {
			subSystemHandler = new SubSystemHandler();
			blockModelHandler = new AddRemoveHandler();
			visualChangeHandler = new VisualChangeHandler();
			this.dataModel.getBlockModel().addPropertyChangeListener(
					blockModelHandler);
			this.dataModel.getBlockModel().addPropertyChangeListener(
					"sub-system", subSystemHandler);
			this.dataModel.getBlockModel().addPropertyChangeListener(
					visualChangeHandler);
		}
	}

	private void setTreeNodeFactory(MatrixTreeNodeFactory factory) {
		treeNodeFactory = factory;
	}

	/**
	 * Empties the tree, the connection groups and the factory's value mappings; the block-model
	 * listeners stay attached.
	 */
	public void clear() {
		delegate.setRoot(null);
		connections.clear();
		treeNodeFactory.removeAll();
	}

	public void setCreationMode(CreationMode mode) {
		creationMode = mode;
	}

	public CreationMode getCreationMode() {
		return creationMode;
	}

	/**
	 * Swaps the root alone; connection groups and factory mappings are left as they are.
	 */
	public void setRoot(DefaultMutableTreeNode root) {
		delegate.setRoot(root);
	}

	@Override
	public void setShowChildConnections(boolean showChildConnections) {
		// When true, getConnections also counts connections between any non-empty descendants of
		// the two cells, not only between the cells themselves.
		this.showChildConnections = showChildConnections;
	}

	/*
	 * Reusable pair for connection lookups.
	 */
	Pair<TreeNode> lookup = new Pair<TreeNode>();

	private boolean showChildConnections = true;

	@Override
	public final Object[] getConnections(Object source, Object target) {
		DefaultMutableTreeNode s = (DefaultMutableTreeNode) source;
		DefaultMutableTreeNode t = (DefaultMutableTreeNode) target;
		// A cell against itself, or any empty cell, yields null rather than an empty array.
		if (s == t || s.getUserObject() == null || t.getUserObject() == null) {
			return null; // Will not search connections from empty cells
		}
		List<Object> cons = null;
		DefaultMutableTreeNode childNode;

		if (showChildConnections) {
			// Both lists start with the cell itself when it is non-empty, followed by its
			// non-empty descendants in depth-first order.
			List sources = getNodes(new LinkedList(), s);
			List targets = getNodes(new LinkedList(), t);
			if (sources.size() > 0 && targets.size() > 0) {
				// Every source/target combination is tried. For example, a sub-system cell s
				// holding component c1, against a component cell t, checks the pairs (s,t) and
				// (c1,t) and gathers the connection nodes of both groups.
				for (Object ss : sources) {
					for (Object tt : targets) {
						lookup.source = (TreeNode) ss;
						lookup.target = (TreeNode) tt;
						// The shared lookup pair is refilled and used as the map key, so no new
						// Pair is made for each probe.
						childNode = connections.get(lookup);
						if (childNode != null) {
							for (int i = 0; i < childNode.getChildCount(); i++) {
								if (cons == null) {
									cons = new ArrayList<Object>();
								}
								cons.add(childNode.getChildAt(i));
							}
						}
					}
				}
			}
		} else {
			lookup.source = (TreeNode) source;
			lookup.target = (TreeNode) target;
			childNode = connections.get(lookup);
			if (childNode != null) {
				for (int i = 0; i < childNode.getChildCount(); i++) {
					if (cons == null) {
						cons = new ArrayList<Object>();
					}
					cons.add(childNode.getChildAt(i));
				}
			}
		}

		if (cons != null) {
			return cons.toArray();
		}
		// Null also means no connections were found.
		return null;
	}

	/**
	 * Appends straight to the children vector without setting the child's parent or taking it from
	 * a previous parent, as DefaultMutableTreeNode.add would through insert.
	 */
	static class CompositeTreeNode extends DefaultMutableTreeNode {
		@Override
		public void add(MutableTreeNode newChild) {
			if (children == null) {
				children = new Vector<>();
			}
			children.add(newChild);
		}
	}

	/**
	 * Depth-first collection of the node and its descendants, skipping empty cells while still
	 * descending into them.
	 */
	private final List getNodes(List list, DefaultMutableTreeNode node) {
		if (node.getUserObject() != null) {
			list.add(node);
		}

		for (int i = 0; i < node.getChildCount(); i++) {
			getNodes(list, (DefaultMutableTreeNode) node.getChildAt(i));
		}
		return list;
	}

	private void addChildNodes(List list, DefaultMutableTreeNode node) {
		if (node.getUserObject() != null) {
			list.add(node);
		}

		for (int i = 0; i < node.getChildCount(); i++) {
			addChildNodes(list, (DefaultMutableTreeNode) node.getChildAt(i));
		}

	}

	/**
	 * Collects the node and each ancestor up to, but not including, the root.
	 */
	private void addParentNodes(List list, DefaultMutableTreeNode treeNode) {
		if (!treeNode.isRoot()) {
			list.add(treeNode);
			addParentNodes(list, (DefaultMutableTreeNode) treeNode.getParent());
		}
	}

	/**
	 * Adds an empty cell as the first child of the region node; insertBelow adds it as the last
	 * child.
	 */
	public void insertAbove(TreePath regionPath) {
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) regionPath
				.getLastPathComponent();
		DefaultMutableTreeNode empty = treeNodeFactory
				.createTreeNode(parent, null);
		delegate.insertNodeInto(empty, parent, 0);
	}

	public void insertBelow(TreePath regionPath) {
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) regionPath
				.getLastPathComponent();
		DefaultMutableTreeNode empty = treeNodeFactory
				.createTreeNode(parent, null);
		delegate.insertNodeInto(empty, parent, parent.getChildCount());
	}

	/**
	 * A one-element path is the root, so the empty cell goes into the root at index 0 or 1;
	 * otherwise it becomes a sibling of the path's node. For example, a node at index 2 with
	 * below=true gets its empty cell at index 3.
	 */
	public DefaultMutableTreeNode insertEmpty(TreePath path, boolean below) {

		DefaultMutableTreeNode parent;
		int index;
		if (path.getPathCount() == 1) {
			parent = (DefaultMutableTreeNode) path.getLastPathComponent();
			index = 0;
		} else {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
					.getLastPathComponent();
			parent = (DefaultMutableTreeNode) node.getParent();
			index = parent.getIndex(node);
		}

		DefaultMutableTreeNode empty = treeNodeFactory
				.createTreeNode(parent, null);
		delegate.insertNodeInto(empty, parent, index + (below ? 1 : 0));
		return empty;
	}

	/**
	 * A non-empty cell is removed from the block model only, with validation switched off and its
	 * earlier state restored even if the removal throws. The tree node goes when AddRemoveHandler
	 * hears the resulting "elements" removal, which happens only under CREATE_NEW. User objects
	 * that are not IBlocks are left alone.
	 */
	public void remove(DefaultMutableTreeNode node) {
		Object userObject = node.getUserObject();
		if (userObject != null) {
			boolean wasChanging = dataModel.isValidationEnabled();
			try {
				dataModel.setValidationEnabled(false);
				if (userObject instanceof IBlock) {
					dataModel.getBlockModel().remove(userObject);
				}
			} finally {
				dataModel.setValidationEnabled(wasChanging);
			}
		} else {
			removeNodeFromParent(node);
		}
	}

	/**
	 * Drops the node's factory mapping and then the node itself, keeping at least one cell in the
	 * parent.
	 */
	public void hide(TreePath path) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
				.getLastPathComponent();
		treeNodeFactory.removeTreeNode(node);
		removeNodeFromParent(node);
	}

	/**
	 * Does nothing when the sub-system has no node, that is, when it is already hidden.
	 */
	public void hideSubSystem(ISubSystem subSystem) {
		if (treeNodeFactory.getNodeForValue(subSystem) != null) {
			removeComponentOrSubSystemImpl(subSystem);
		}
	}

	public void unhideSubSystem(ISubSystem subSystem) {
		unhideSubSystemOrComponentImpl(subSystem);
	}

	/**
	 * Un-hides a component or sub-system that currently has no node in the
	 * tree, un-hiding its parents first where needed.
	 */
	private void unhideSubSystemOrComponentImpl(IDataObject d) {
		DefaultMutableTreeNode node = treeNodeFactory
				.getNodeForValue(d);
		// A node that already exists is left where it is. Otherwise missing ancestors are unhidden
		// first, from the top down through the recursion, so that parentNode is set before
		// findEmptyCell uses it.
		if (node == null) {
			ISubSystem parent = d.getSubSystem();
			DefaultMutableTreeNode parentNode = treeNodeFactory
					.getNodeForValue(parent);
			if (parentNode == null) {
				// We need to unhide the parent first
				unhideSubSystemOrComponentImpl(parent);
				parentNode = treeNodeFactory
						.getNodeForValue(parent);
			}
			setTreeNode(findEmptyCell(parentNode), d);
		}
	}

	public void hideComponent(IComponent comp) {
		if (treeNodeFactory.getNodeForValue(comp) != null) {
			removeComponentOrSubSystemImpl(comp);
		}
	}

	public void unhideComponent(IComponent comp) {
		unhideSubSystemOrComponentImpl(comp);
	}

	/**
	 * The removal may first add an empty cell at index 0 when the node was the only child, so
	 * indexInParent is counted against the children left after the removal.
	 */
	public void move(DefaultMutableTreeNode targetParent, int indexInParent,
			DefaultMutableTreeNode node) {
		removeNodeFromParent(node);
		delegate.insertNodeInto(node, targetParent, indexInParent);
	}

	public DefaultMutableTreeNode setTreeNode(DefaultMutableTreeNode empty,
			IDataObject comp) {
		// Only an empty cell can be filled; the new node takes the same index in the same parent.
		if (empty.getUserObject() != null) {
			throw new IllegalArgumentException(
					"Cannot add component in non-empty cell");
		}
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) empty
				.getParent();
		DefaultMutableTreeNode node;
		if (comp instanceof ISubSystem) {
			// Under CREATE_NEW the sub-system's contents are built as well.
			node = createSubSystemNode(parent, (ISubSystem) comp, false);
		} else {
			node = createComponentNode(parent, (IComponent) comp);
		}
		replaceNode(empty, node);
		return node;
	}

	private DefaultMutableTreeNode createRootNode(ISubSystem rootSubSystem) {
		return createSubSystemNode(null, rootSubSystem,
				true);
	}

	public DefaultMutableTreeNode createSubSystemNode(ISubSystem subSystem) {
		DefaultMutableTreeNode parentNode = treeNodeFactory
				.getNodeForValue(subSystem.getSubSystem());
		return createSubSystemNode(parentNode, subSystem, false);
	}

	public DefaultMutableTreeNode createSubSystemNode(
			DefaultMutableTreeNode parent, ISubSystem subSystem, boolean isRoot) {
		// The node is made through the factory, which is also where getNodeForValue looks values
		// up.
		DefaultMutableTreeNode node = treeNodeFactory
				.createTreeNode(parent, subSystem);
		if (creationMode == CreationMode.CREATE_NEW) {
			List<ISubSystem> subs = dataModel.getFinder().getSubSystems(
					subSystem);
			List<IComponent> comps = dataModel.getFinder().getComponents(
					subSystem);
			// A sub-system with neither sub-systems nor components gets a run of empty cells: 10
			// at the root, 3 below it, unless changed by the setters or UIManager.
			if (comps.size() + subs.size() == 0) {
				int n = isRoot ? initialRootSubSystemSize : initialSubSystemSize;
				for (int i = 0; i < n; i++) {
					node.add((MutableTreeNode) treeNodeFactory.createTreeNode(
							node, null, null));
				}
			} else {
				// Child sub-systems are built recursively before components, so their component
				// cells already exist when the components here scan for connections.
				for (ISubSystem s : subs) {
					node.add(createSubSystemNode(node, s, false));
				}
				for (IComponent c : comps) {
					node.add(createComponentNode(node, c));
				}
			}
		}
		return node;
	}

	public DefaultMutableTreeNode createComponentNode(IComponent comp) {
		DefaultMutableTreeNode parentNode = treeNodeFactory
				.getNodeForValue(comp.getSubSystem());
		return createComponentNode(parentNode, comp);
	}

	public DefaultMutableTreeNode createComponentNode(
			DefaultMutableTreeNode parent, IComponent comp) {
		// Connections are only attached in CREATE_NEW mode; other modes give a bare node.
		DefaultMutableTreeNode node = treeNodeFactory
				.createTreeNode(parent, comp);
		if (creationMode == CreationMode.CREATE_NEW) {
			List<IConnection> cons = dataModel.getFinder().getInputConnections(
					comp);
			for (IConnection con : cons) {
				// An end with no node yet is skipped. The connection is then picked up when that
				// end's node is built later, since its own scan looks the other way, for example
				// an output of A found again as an input of B.
				DefaultMutableTreeNode sourceNode = treeNodeFactory
						.getNodeForValue(con.getSource());
				if (sourceNode != null) {
					createConnectionNode(sourceNode, node, con);
				}
			}
			cons = dataModel.getFinder().getOutputConnections(comp);
			for (IConnection con : cons) {
				DefaultMutableTreeNode targetNode = treeNodeFactory
						.getNodeForValue(con.getTarget());
				if (targetNode != null) {
					createConnectionNode(node, targetNode, con);
				}
			}
		}
		return node;
	}

	/**
	 * Swaps the children through the nodes themselves and fires a single nodesChanged for the slot
	 * instead of a removal and an insertion. The factory mapping of toRemove is left untouched.
	 */
	private void replaceNode(DefaultMutableTreeNode toRemove,
			DefaultMutableTreeNode toAdd) {
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) toRemove
				.getParent();

		int indexInParent = parent.getIndex(toRemove);
		parent.remove(indexInParent);
		parent.insert(toAdd, indexInParent);
		delegate.nodesChanged(parent, new int[] { indexInParent });
	}

	private void removeComponentOrSubSystemImpl(IDataObject d) {
		DefaultMutableTreeNode node = treeNodeFactory
				.getNodeForValue(d);
		if (node != null) {
			if (d instanceof ISubSystem) {
				// Only the sub-system's components are removed one by one here; the nodes of
				// nested sub-systems leave the tree together with this node.
				for (IComponent c : dataModel.getFinder().getComponents(
						(ISubSystem) d)) {
					removeComponentOrSubSystemImpl(c);
				}
			}
			treeNodeFactory.removeTreeNode(node);
			// With MODE_INSERT_EMPTY_WHEN_REMOVED the slot stays as an empty cell; otherwise the
			// node is removed, and removeNodeFromParent still keeps at least one cell in the
			// parent.
			if (mode == MODE_INSERT_EMPTY_WHEN_REMOVED) {
				DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node
						.getParent();
				DefaultMutableTreeNode empty = treeNodeFactory
						.createTreeNode(parent, null);
				replaceNode(node, empty);
			} else {
				removeNodeFromParent(node);
			}
		}
	}

	/**
	 * The flag is set before the add so that the add's own "elements" event is skipped and the
	 * connection gets one node, built here against the given cells.
	 */
	public void addConnection(DefaultMutableTreeNode sourceNode,
			DefaultMutableTreeNode targetNode, IConnection con) {
		ignoreComponentEvent = true;
		dataModel.getBlockModel().add(con);
		createConnectionNode(sourceNode, targetNode, con);
	}

	public void createConnectionNode(DefaultMutableTreeNode sourceNode,
			DefaultMutableTreeNode targetNode, IConnection con) {
		// A new Pair per call; it also becomes the map key and the grouping node's user object
		// when no group exists yet.
		Pair<DefaultMutableTreeNode> pair = new Pair<DefaultMutableTreeNode>(
				sourceNode, targetNode);
		DefaultMutableTreeNode connectionParentNode = connections.get(pair);
		if (connectionParentNode == null) {
			// Grouping nodes have no parent and are never inserted into the tree model, so no tree
			// events are fired for them.
			connectionParentNode = treeNodeFactory
					.createTreeNode(null, pair);
			connections.put(pair, connectionParentNode);
		}
		DefaultMutableTreeNode connectionNode = treeNodeFactory
				.createTreeNode(connectionParentNode, con);
		connectionParentNode.add(connectionNode);
		// Listeners hear the two cells and the new connection node, not the IConnection itself.
		fireConnectionChanged(sourceNode, targetNode, connectionNode);
	}

	private void removeConnectionImpl(IConnection con) {
		DefaultMutableTreeNode connectionNode = treeNodeFactory
				.getNodeForValue(con);
		// Null when the connection has no node in the tree.
		if (connectionNode != null) {
			DefaultMutableTreeNode connectionParentNode = (DefaultMutableTreeNode) connectionNode
					.getParent();
			connectionParentNode.remove(connectionNode);
			treeNodeFactory.removeTreeNode(connectionNode);
			// The last connection between two cells also takes away their group and its factory
			// mapping, so getConnections stops finding the pair.
			if (connectionParentNode.getChildCount() == 0) {
				Object pair = connectionParentNode.getUserObject();
				connections.remove(pair);
				treeNodeFactory.removeTreeNode(connectionParentNode);
			}
			// The pair is read from the grouping node even after the group has left the map,
			// because the node still holds it as its user object.
			Pair<DefaultMutableTreeNode> compPair = (Pair<DefaultMutableTreeNode>) connectionParentNode
					.getUserObject();
			fireConnectionChanged(compPair.getSource(), compPair.getTarget(),
					connectionNode);
		}
	}

	/**
	 * Rebuilds the children of the given sub-system's node in the order of
	 * 'children', where null entries become empty cells.
	 */
	public void rearrange(ISubSystem subSystem, List<IDataObject> children) {
		DefaultMutableTreeNode parentNode = treeNodeFactory
				.getNodeForValue(subSystem);
		if (parentNode != null) {
			Map<Object, DefaultMutableTreeNode> oldNodes = new HashMap<Object, DefaultMutableTreeNode>();
			// Walks from the last child to the first so each removal leaves the indices still to
			// visit unchanged. Kept nodes keep their factory mapping; dropped ones lose it; empty
			// cells are simply discarded.
			for (int i = parentNode.getChildCount() - 1; i >= 0; i--) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) parentNode
						.getChildAt(i);
				Object userObject = node.getUserObject();
				if (node.getUserObject() != null) {
					if (children.contains(userObject)) {
						oldNodes.put(node.getUserObject(), node);
					} else {
						treeNodeFactory.removeTreeNode(node);
					}
				}
				delegate.removeNodeFromParent(node);
			}
			// For example, children [X, null, Y], where X had a node and Y did not, gives X's old
			// node at 0, a new empty cell at 1 and a freshly built node for Y at 2.
			for (int i = 0; i < children.size(); i++) {
				IDataObject c = children.get(i);
				DefaultMutableTreeNode node = null;
				if (c == null) {
					node = treeNodeFactory
							.createTreeNode(parentNode, null);
				} else if (oldNodes.containsKey(c)) {
					node = oldNodes.get(c);
				} else if (c instanceof ISubSystem) {
					node = createSubSystemNode(parentNode, (ISubSystem) c,
							false);
				} else if (c instanceof IComponent) {
					node = createComponentNode(parentNode, (IComponent) c);
				}
				delegate.insertNodeInto(node, parentNode, i);
			}
			// An empty children list still leaves one empty cell, so the sub-system keeps a cell
			// to drop things into.
			if (parentNode.getChildCount() == 0) {
				DefaultMutableTreeNode node = treeNodeFactory
						.createTreeNode(parentNode, null);
				delegate.insertNodeInto(node, parentNode, 0);
			}
		}
	}

	public boolean isEmpty(DefaultMutableTreeNode parent, int index) {
		return ((DefaultMutableTreeNode) parent.getChildAt(index))
				.getUserObject() == null;
	}

	/**
	 * Turns a tree index into a count of non-empty cells before it. For example, with children [A,
	 * empty, B] and treeModelIndex 2, one empty cell is skipped, giving 1.
	 */
	int findSubSystemIndex(DefaultMutableTreeNode parent, int treeModelIndex) {
		int empty = 0;
		for (int i = 0; i < treeModelIndex; i++) {
			if (((DefaultMutableTreeNode) parent.getChildAt(i))
					.getUserObject() == null) {
				empty++;
			}
		}
		return treeModelIndex - empty;
	}

	public void removeNodeFromParent(MutableTreeNode node) {
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node
				.getParent();
		// When the node is the parent's only child, an empty cell is put at index 0 first, so a
		// parent never ends up with no children through this method.
		if (parent != null && parent.getChildCount() < 2) {
			DefaultMutableTreeNode empty = treeNodeFactory
					.createTreeNode(parent, null);
			delegate.insertNodeInto(empty, parent, 0);
		}
		delegate.removeNodeFromParent(node);
	}

	public void insertNodeInto(MutableTreeNode newChild,
			MutableTreeNode parent, int index) {
		delegate.insertNodeInto(newChild, parent, index);
	}

	/**
	 * Set to DefaultAutoAddFilter.INSTANCE by the constructor; AddRemoveHandler asks it whether a
	 * newly added component or sub-system should get a cell.
	 */
	private IAutoAddFilter autoAddFilter;

	/**
	 * Get the auto add filter
	 * 
	 * @return the filter
	 */
	public IAutoAddFilter getAutoAddFilter() {
		return autoAddFilter;
	}

	/**
	 * Set the auto add filter
	 * 
	 * @param autoAddFilter the filter
	 */
	public void setAutoAddFilter(IAutoAddFilter autoAddFilter) {
		this.autoAddFilter = autoAddFilter;
	}

	public class AddRemoveHandler implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// Every event is ignored unless the mode is CREATE_NEW.
			if (creationMode == CreationMode.CREATE_NEW) {
				if ("elements".equals(event.getPropertyName())) {
					// Any "elements" event clears the flag, whatever its source or kind.
					if (ignoreComponentEvent) {
						ignoreComponentEvent = false;
						return;
					}
					if (event.getSource() == dataModel.getBlockModel()) {
						if (EventUtil.isAdded(event)) {
							if (event.getNewValue() instanceof IConnection) {
								handleConnectionAdded((IConnection) event
										.getNewValue());
							} else if (event.getNewValue() instanceof IComponent
									|| event.getNewValue() instanceof ISubSystem) {
								IDataObject newValue = (IDataObject) event
										.getNewValue();
								if (autoAddFilter.shouldAutoAdd(newValue)) {
									add(newValue);
								}
							}
						} else if (EventUtil.isRemoved(event)) {
							if (event.getOldValue() instanceof IConnection) {
								handleConnectionRemoved((IConnection) event
										.getOldValue());
							} else {
								// A removed element that is not a connection is cast to
								// IDataObject and its node, if any, is removed.
								remove((IDataObject) event.getOldValue());
							}
						}
					}
				} else if (event.getSource() instanceof IConnection) {
					IConnection con = (IConnection) event.getSource();
					if ("source-component".equals(event.getPropertyName())) {
						// A source change passes the unchanged target as both old and new target;
						// the target branch below does the same with the source.
						handleConnectionMoved(con,
								(IComponent) event.getOldValue(),
								(IComponent) event.getNewValue(),
								con.getTarget(), con.getTarget());
					} else if ("target-component".equals(event
							.getPropertyName())) {
						handleConnectionMoved(con, con.getSource(),
								con.getSource(), (IComponent) event.getOldValue(),
								(IComponent) event.getNewValue());
					}
				}
			}
		}

		private void handleConnectionAdded(IConnection con) {
			if (creationMode == CreationMode.CREATE_NEW) {
				DefaultMutableTreeNode sourceNode = (treeNodeFactory
						.getNodeForValue(con.getSource()));
				DefaultMutableTreeNode targetNode = (treeNodeFactory
						.getNodeForValue(con.getTarget()));
				// Both ends must already have nodes; otherwise no connection node is built.
				if (sourceNode != null && targetNode != null) {
					createConnectionNode(sourceNode, targetNode, con);
				}
			}
		}

		private void handleConnectionMoved(IConnection con,
				IComponent oldSource, IComponent newSource,
				IComponent oldTarget, IComponent newTarget) {
			// The removal finds the connection's node through the factory, and the re-add uses the
			// connection's current ends, so the node moves to the group of the new cell pair.
			if (oldSource != null && oldTarget != null) {
				// Only remove if both ends are not null,
				// that is, visible in the tree.
				handleConnectionRemoved(con);
			}
			if (newSource != null && newTarget != null) {
				// Only add if both ends are not null,
				// that is, visible in the tree.
				handleConnectionAdded(con);
			}
		}

		private void handleConnectionRemoved(IConnection con) {
			removeConnectionImpl(con);
		}
	}

	/**
	 * The new cell goes into the first empty cell after the parent's last non-empty child, and the
	 * parent grows by one when none is left. Nothing happens if the parent sub-system has no node.
	 */
	public void add(IDataObject comp) {
		if (creationMode == CreationMode.CREATE_NEW) {
			DefaultMutableTreeNode parent = treeNodeFactory
					.getNodeForValue(comp.getSubSystem());
			if (parent != null) {
				DefaultMutableTreeNode empty = findEmptyCell(parent);
				setTreeNode(empty, comp);
			}
		}
	}

	public void remove(IDataObject comp) {
		removeComponentOrSubSystemImpl(comp);
	}

	public class SubSystemHandler implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// Runs under CREATE_NEW and CREATE_ALL alike.
			if (creationMode == CreationMode.CREATE_NOTHING) {
				return;
			}
			IDataObject d = (IDataObject) event.getSource();
			DefaultMutableTreeNode node = treeNodeFactory
					.getNodeForValue(d);
			// The existing node is moved together with its subtree rather than rebuilt. If the new
			// parent sub-system has no node, the node is only detached and keeps its factory
			// mapping.
			if (node != null && (d instanceof IComponent || d instanceof ISubSystem)) {
				removeNodeFromParent(node);
				DefaultMutableTreeNode parent = treeNodeFactory
						.getNodeForValue(d.getSubSystem());
				if (parent != null) {
					DefaultMutableTreeNode empty = findEmptyCell(parent);
					replaceNode(empty, node);
				}
			}
		}
	}

	private DefaultMutableTreeNode findEmptyCell(DefaultMutableTreeNode parent) {
		int firstNonEmptyIndex;
		if (parent == null) {
			return null;
		}
		// Scans from the last child back to the last non-empty one, so only the trailing run of
		// empty cells is used; a gap between two filled cells is passed over.
		for (firstNonEmptyIndex = parent.getChildCount() - 1; firstNonEmptyIndex >= 0; firstNonEmptyIndex--) {

			if (!isEmpty(parent, firstNonEmptyIndex)) {
				break;
			}
		}
		// True when the last child is non-empty; an empty cell is then added after it, and that
		// new cell is the one returned. For example, with children [A, B, empty, empty] the scan
		// stops at index 1 and child 2 is returned; with [A, B] a cell is added at index 2 and
		// returned.
		if (firstNonEmptyIndex == parent.getChildCount() - 1) {
			// No empty cell has been found, must create new below
			DefaultMutableTreeNode lastChildOfParent = (DefaultMutableTreeNode) parent
					.getLastChild();
			TreePath path = new TreePath(lastChildOfParent.getPath());
			insertEmpty(path, true);
		}
		return (DefaultMutableTreeNode) parent
				.getChildAt(firstNonEmptyIndex + 1);
	}

	public class VisualChangeHandler implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			Object source = event.getSource();
			if (source instanceof IBlock) {
				String name = event.getPropertyName();
				// Only these properties of a block change how a cell is drawn, so no other
				// property triggers a refresh.
				if ("name".equals(name) ||
						"image.filename".equals(name) ||
						"color".equals(name) ||
						"font".equals(name) ||
						"color-visible".equals(name) ||
						"image-visible".equals(name) ||
						"name-visible".equals(name)
						) {
					DefaultMutableTreeNode node = (treeNodeFactory
							.getNodeForValue(event.getSource()));
					if (node != null) {
						if (source instanceof IComponent || source instanceof ISubSystem) {
							// Cells are refreshed through the tree model. Connections are not in
							// the tree, so listeners get a connection event built from their
							// group's cell pair instead.
							delegate.nodeChanged(node);
						} else if (source instanceof IConnection) {
							DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node
									.getParent();
							Pair<DefaultMutableTreeNode> pair = (Pair<DefaultMutableTreeNode>) parent
									.getUserObject();
							fireConnectionChanged(pair.getSource(),
									pair.getTarget(), node);
						}
					}
				}
			}
		}
	}

	public void addConnectionModelListener(IConnectionModelListener l) {
		connectionListeners.add(l);
	}

	public void removeConnectionModelListener(IConnectionModelListener l) {
		connectionListeners.remove(l);
	}

	protected void fireConnectionChanged(Object source, Object target,
			Object connection) {
		ConnectionModelEvent event = new ConnectionModelEvent(this, source,
				target, connection);
		// Listeners are copied first, so a listener that adds or removes listeners during dispatch
		// does not disturb the loop; they are called from the most recently added back to the
		// first.
		IConnectionModelListener[] clone = connectionListeners
				.toArray(new IConnectionModelListener[connectionListeners
						.size()]);
		for (int i = clone.length - 1; i >= 0; i--) {
			clone[i].connectionsChanged(event);
		}
	}

	/**
	 * One line per node, indented by one space per level of depth, built through this model's
	 * getChild and getChildCount.
	 */
	public String createToString(int depth, Object node) {
		String s = "\n";
		for (int i = 0; i < depth; i++) {
			s += " ";
		}
		s += node;
		for (int i = 0; i < getChildCount(node); i++) {
			s += createToString(depth + 1, getChild(node, i));
		}
		return s;
	}

	@Override
	public String toString() {
		return createToString(0, getRoot());
	}

	public int getInitialSubSystemSize() {
		return initialSubSystemSize;
	}

	public void setInitialSubSystemSize(int initialSubSystemSize) {
		this.initialSubSystemSize = initialSubSystemSize;
	}

	public int getInitialRootSubSystemSize() {
		return initialRootSubSystemSize;
	}

	public void setInitialRootSubSystemSize(int initialRootSubSystemSize) {
		this.initialRootSubSystemSize = initialRootSubSystemSize;
	}

	public MatrixTreeNodeFactory getTreeNodeFactory() {
		return treeNodeFactory;
	}

	public DataModel getDataModel() {
		return dataModel;
	}

	/*
	 * The tree model operations are delegated to a composed DefaultTreeModel
	 * instead of sub-classing it.
	 */

	private final DefaultTreeModel delegate;

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		delegate.addTreeModelListener(l);
	}

	@Override
	public Object getChild(Object parent, int index) {
		return delegate.getChild(parent, index);
	}

	@Override
	public int getChildCount(Object parent) {
		return delegate.getChildCount(parent);
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		return delegate.getIndexOfChild(parent, child);
	}

	@Override
	public Object getRoot() {
		return delegate.getRoot();
	}

	@Override
	public boolean isLeaf(Object node) {
		return delegate.isLeaf(node);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		delegate.removeTreeModelListener(l);
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		delegate.valueForPathChanged(path, newValue);
	}
}
