/*
 * Keeps a JGraphX graph in step with the block model of a DataModel, in both directions. The nodes
 * map links each block to its cell, and each cell's id is its block's GUID, so getObject can turn
 * a cell back into a block through the finder. Block-model events add, remove, move, reconnect,
 * relabel and restyle cells. Graph events create connections, reconnect them and move blocks
 * between subsystems. The shared silent flag is set while either side applies a change, so the
 * events this causes on the other side are ignored rather than echoed back. updateRootNode must
 * map the root subsystem before any block is added, because every cell's parent is looked up
 * through its subsystem in the nodes map.
 */
package se.belbezo.ecolego.presentation.model;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;
import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGraphModel;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.util.mxUtils;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxGraph;
import com.mxgraph.view.mxGraphView;
import com.mxgraph.view.mxStylesheet;

import java.awt.Dimension;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.ModelInput;
import se.belbezo.ecolego.domain.ModelOutput;
import se.belbezo.ecolego.domain.SourceSink;
import se.belbezo.ecolego.domain.SubSystemBlock;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.presentation.util.SingleVertexLayout;
import se.belbezo.ecolego.ui.workbench.views.graph.EcolegoGraphView;
import se.belbezo.ecolego.ui.workbench.views.graph.RectangularPerimeter;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.IVisitor;
import se.belbezo.facilialib.domain.common.ModifiedDelegate;
import se.belbezo.facilialib.util.EventUtil;
import se.belbezo.facilialib.util.StringUtil;

public class EcolegoGraph extends mxGraph implements IModelNode {

	/**
	 * Registered both on the block model (model to graph, through propertyChange) and on the graph
	 * itself (graph to model, through invoke).
	 */
	public class AddMoveRemoveRenameHandler implements PropertyChangeListener,
			mxEventSource.mxIEventListener {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent
		 * )
		 */
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Events that arrive while this graph is applying its own change are the echo of that
			// change and must not be mirrored again.
			if (silent)
				return;
			boolean wasSilent = silent;
			// The flag is restored in finally so that a failing update cannot leave the graph
			// permanently deaf to the model.
			try {
				silent = true;
				// Events whose source is the block model are additions and removals; events from
				// single blocks or subsystems are property changes of that block.
				if (evt.getSource() == dataModel.getBlockModel()) {
					if (EventUtil.isAdded(evt)) {
						IBlock newValue = (IBlock) evt.getNewValue();
						if (autoAddFilter.shouldAutoAdd(newValue))
							addBlock(newValue);
					} else if (EventUtil.isRemoved(evt)) {
						IBlock oldValue = (IBlock) evt.getOldValue();
						// Only blocks that were actually drawn are removed; filtered blocks never
						// got a cell.
						if (nodes.containsKey(oldValue))
							removeBlock(oldValue);
					}
				} else if (evt.getSource() instanceof IComponent
						|| evt.getSource() instanceof ISubSystem) {
					if ("sub-system".equals(evt.getPropertyName())) {
						IDataObject block = (IDataObject) evt.getSource();
						ISubSystem newSubSystem = (ISubSystem) evt
								.getNewValue();
						Object[] cells = new Object[] { nodes.get(block) };
						mxCell newParent = nodes.get(newSubSystem);
						// The cell is re-parented under the new subsystem's cell and shifted by 50
						// in x and y, without cloning.
						moveCells(cells, 50, 50, false, newParent, null);
					}
				} else if (evt.getSource() instanceof IConnection) {
					IConnection block = (IConnection) evt.getSource();
					if ("source-component".equals(evt.getPropertyName())) {
						IBlock newSource = (IBlock) evt.getNewValue();
						mxCell edge = getCell(block);
						mxCell sourceVertex = getCell(newSource);
						// The true flag selects the source end of the edge; the target case below
						// passes false.
						getModel().setTerminal(edge, sourceVertex, true);
					} else if ("target-component"
							.equals(evt.getPropertyName())) {
						IBlock newTarget = (IBlock) evt.getNewValue();
						mxCell edge = getCell(block);
						mxCell targetVertex = getCell(newTarget);
						getModel().setTerminal(edge, targetVertex, false);
					}
				}
			} finally {
				silent = wasSilent;
			}
		}

		@Override
		public void invoke(Object sender, mxEventObject evt) {
			if (silent)
				return;
			boolean wasSilent = silent;
			try {
				silent = true;

				String name = evt.getName();
				if ("cellConnected".equals(name)) {
					boolean source = (Boolean) evt.getProperty("source");
					mxCell cell = (mxCell) evt.getProperty("terminal");
					mxCell old = (mxCell) evt.getProperty("previous");
					mxCell edge = (mxCell) evt.getProperty("edge");

					IConnection con = (IConnection) EcolegoGraph.this
							.getObject(edge);
					if (con != null) {
						IDataObject d = getObject(cell);
						// A subsystem cell stands in for its ports: the source end takes the
						// subsystem's ModelOutput and the target end its ModelInput, because
						// connections join components.
						if (d instanceof ISubSystem) {
							if (source)
								d = dataModel.getFinder().getModelOutput(
										(ISubSystem) d);
							else
								d = dataModel.getFinder().getModelInput(
										(ISubSystem) d);
						}
						IComponent newComp = (IComponent) d;
						if (source) {
							con.setSource(newComp);
						} else {
							con.setTarget(newComp);
						}
					}
				} else if ("cellsAdded".equals(name)) {
					mxCell source = (mxCell) evt.getProperty("source");
					mxCell target = (mxCell) evt.getProperty("target");
					for (Object o : (Object[]) evt.getProperty("cells")) {
						mxCell cell = (mxCell) o;

						IDataObject d = getObject(cell);
						// A cell with no resolvable id and with both end cells set is an edge the
						// user has just drawn, and it has no block yet.
						if (d == null && source != null && target != null) {
							IBlock s = (IBlock) getObject(source);
							IBlock t = (IBlock) getObject(target);
							// When either end is a Compartment, the subsystem ends are passed on
							// as they are and are not replaced by their ports.
							if (!(s instanceof Compartment)
									&& !(t instanceof Compartment)) {
								if (s instanceof ISubSystem)
									s = dataModel.getFinder().getModelOutput(
											(ISubSystem) s);
								if (t instanceof ISubSystem)
									t = dataModel.getFinder().getModelInput(
											(ISubSystem) t);
							}
							DataObjectFactory factory = dataModel.getFactory();
							IBlock transfer = null;
							// Kind of block: a port-to-port connection gives a Connector;
							// otherwise a Transfer where Transfer.canAddTransfer allows it, else
							// an Influence.
							if (s instanceof ModelOutput) {
								transfer = factory.createConnector(null,
										(ModelOutput) s, (ModelInput) t, true);
							} else {
								if (Transfer.canAddTransfer(s, t))
									transfer = factory.createTransfer(
											(IComponent) s, (IComponent) t);
								else
									transfer = factory.createInfluence(
											(IComponent) s, (IComponent) t);
							}
							boolean wasEnabled = dataModel
									.isValidationEnabled();
							try {
								// Validation is off while the block is added and registered with
								// this cell, and is restored even if the add fails.
								dataModel.setValidationEnabled(false);
								dataModel.getBlockModel().add(transfer);
								notifyAdded(transfer, cell);
							} finally {
								dataModel.setValidationEnabled(wasEnabled);
							}
							// Setting the id to the new GUID lets getObject resolve this cell from
							// now on; the label is taken from the new block.
							cell.setId(transfer.getGUID().toString());
							cell.setValue(createLabel(transfer));
						}
					}
				} else if ("moveCells".equals(name)) {
					/*
					 * We only update cells moved to a subsystem. Changing
					 * connections is not possible.
					 */
					mxCell source = (mxCell) evt.getProperty("source");
					mxCell target = (mxCell) evt.getProperty("target");
					mxCell parent = (mxCell) evt.getProperty("parent");
					for (Object o : (Object[]) evt.getProperty("cells")) {
						mxCell cell = (mxCell) o;

						IDataObject d = getObject(cell);
						// Only a block cell dropped onto a target cell counts; the target's block
						// is taken as the new subsystem. The identity check stops a subsystem from
						// being made its own parent.
						if (d != null && source == null && target != null) {
							IDataObject s = getObject(cell);
							ISubSystem subSystem = (ISubSystem) getObject(target);
							if (s != subSystem) {
								s.setSubSystem(subSystem);
							}
						}
					}
				}
			} catch (PropertyVetoException e) {
				e.printStackTrace();
				// A vetoed change is undone in the graph so that it matches the model again.
				if ("cellConnected".equals(evt.getName())) {
					getModel().setTerminal(evt.getProperty("edge"),
							evt.getProperty("previous"),
							(Boolean) evt.getProperty("source"));
				} else if ("moveCells".equals(evt.getName())) {
					for (Object o : (Object[]) evt.getProperty("cells")) {
						IDataObject d = getObject(o);
						// Each moved cell is put back under the cell of its block's current
						// subsystem and appended after that parent's existing children.
						Object home = (d != null) ? nodes.get(d.getSubSystem())
								: null;
						if (home != null && getModel().getParent(o) != home)
							getModel().add(home, o,
									getModel().getChildCount(home));
					}
				}
			} finally {
				silent = wasSilent;
			}
		}

	}

	/**
	 * Relabels a block's cell when any of its three name properties changes, and restyles it for
	 * properties GUIUtil counts as visual; blocks without a cell are ignored.
	 */
	public class VisualChangeHandler implements PropertyChangeListener {

		/*
		 * @seejava.beans.PropertyChangeListener#propertyChange(java.beans.
		 * PropertyChangeEvent )
		 */
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (silent)
				return;
			boolean wasSilent = silent;
			try {
				silent = true;

				if (evt.getSource() instanceof IBlock) {
					IBlock block = (IBlock) evt.getSource();
					mxCell cell = getCell(block);
					if (cell != null) {
						String property = evt.getPropertyName();

						/* Perform a relabel */
						if ("name".equals(property)
								|| "full-name".equals(property)
								|| "display-name".equals(property)) {
							getModel().setValue(cell, createLabel(block));
						} else if (GUIUtil.isVisualProperty(property)) {
							String style = StyleManager.configureStyle(block);
							getModel().setStyle(cell, style);
						}
					}
				}
			} finally {
				silent = wasSilent;
			}
		}
	}

	/**
	 * Identity of this graph as a model node, created once per instance.
	 */
	private final GUID guid;

	DataModel dataModel;

	/**
	 * Block-to-cell index; the reverse direction goes through cell ids and getObject.
	 */
	Map<IBlock, mxCell> nodes;

	/**
	 * By default, expressions, lookup tables, index operations, aggregates, model ports and
	 * parameters added to the block model get no cell; setAutoAddFilter replaces this rule.
	 */
	IAutoAddFilter autoAddFilter = new IAutoAddFilter() {
		public boolean shouldAutoAdd(Object newValue) {
			return !(newValue instanceof Expression)
					&& !(newValue instanceof LookupTable)
					&& !(newValue instanceof IndexOperation)
					&& !(newValue instanceof Aggregate)
					&& !(newValue instanceof ModelInput)
					&& !(newValue instanceof ModelOutput)
					&& !(newValue instanceof EcolegoParameter);
		}
	};

	/**
	 * While true, both handlers ignore incoming events.
	 */
	boolean silent = false;

	private IModelNode parent;

	private final ModifiedDelegate modifiedDelegate;

	public EcolegoGraph(DataModel model) {
		super();
		this.dataModel = model;
		guid = GUID.create();
		this.modifiedDelegate = new ModifiedDelegate(this);
		((mxGraphModel) getModel()).setCreateIds(false);
		nodes = new HashMap<IBlock, mxCell>();

		// Mapping the root subsystem first gives top-level blocks a parent cell before any
		// listener can add them.
		updateRootNode();
		setEdgeLabelsMovable(false);
		setMultigraph(true);
		setAllowDanglingEdges(false);
		setAllowLoops(false);
		setAllowNegativeCoordinates(false);
		setDropEnabled(false);

		AddMoveRemoveRenameHandler handler = new AddMoveRemoveRenameHandler();
		this.addListener(null, handler);
		dataModel.getBlockModel().addPropertyChangeListener(handler);

		dataModel.getBlockModel().addPropertyChangeListener(
				new VisualChangeHandler());
		modifiedDelegate.setEnabled(true);
	}

	public void notifyModified() {
		modifiedDelegate.notifyModified();
	}

	@Override
	public long getModificationDate() {
		return modifiedDelegate.getModificationDate();
	}

	public void setModificationDate(long modificationDate) {
		modifiedDelegate.setModificationDate(modificationDate);
	}

	/**
	 * Clears the whole map and replaces the first child of the model root with a cell carrying the
	 * root subsystem's GUID, so earlier cells are no longer reachable through nodes.
	 */
	public void updateRootNode() {
		nodes.clear();
		SubSystemBlock rootSub = (SubSystemBlock) dataModel.getRootSubSystem();
		Object realRoot = model.getRoot();

		Object oldRoot = model.getChildAt(realRoot, 0);
		model.remove(oldRoot);
		mxCell vertex = new mxCell("", null, null);
		vertex.setId(rootSub.getGUID().toString());
		addCell(vertex, realRoot);
		notifyAdded(rootSub, vertex);
	}

	protected mxStylesheet createStylesheet() {
		mxStylesheet sheet = super.createStylesheet();
		Map<String, Object> style;
		style = new Hashtable<String, Object>();
		style.put(mxConstants.STYLE_SHAPE, "rectangle");
		// Vertex edges are clipped against a rectangular outline, and labels are centred both
		// ways.
		style.put(mxConstants.STYLE_PERIMETER, new RectangularPerimeter());
		style.put(mxConstants.STYLE_VERTICAL_ALIGN, "middle");
		style.put(mxConstants.STYLE_ALIGN, "center");

		style.put(mxConstants.STYLE_STROKECOLOR, "#6482B9");
		style.put(mxConstants.STYLE_FONTCOLOR, "#774400");

		sheet.setDefaultVertexStyle(style);
		return sheet;

	}

	protected mxGraphView createGraphView() {
		return new EcolegoGraphView(this);
	}

	public mxCell getCell(IBlock dataObject) {
		return nodes.get(dataObject);
	}

	public IAutoAddFilter getAutoAddFilter() {
		return autoAddFilter;
	}

	public void setAutoAddFilter(IAutoAddFilter autoAddFilter) {
		this.autoAddFilter = autoAddFilter;
	}

	/**
	 * Picks a random top-left corner inside the parent cell's bounding box, or inside the whole
	 * graph's bounds when the parent has none. Example: bounds 300 by 200 and a default size of
	 * 100 by 50 give x in 0 to 199 and y in 0 to 149; a block larger than the bounds gets 0.
	 */
	protected Point findDefaultPosition(IBlock newValue) {
		/* Try to find a good position for the new cell. */
		mxCell parent = nodes.get(newValue.getSubSystem());
		mxRectangle bounds = getBoundingBox(parent);
		if (bounds == null)
			bounds = getView().getGraphBounds();

		int h = (int) bounds.getHeight();
		int w = (int) bounds.getWidth();

		Dimension size = StyleManager.getDefaultSize(newValue);

		int x = Math.max(0, (int) (Math.random() * (w - size.width)));
		int y = Math.max(0, (int) (Math.random() * (h - size.height)));
		return new Point(x, y);
	}

	/**
	 * An edge whose source or target cell is missing loses its mapping and is drawn again. A newly
	 * shown block also shows its connections whose other end is visible; for subsystems these are
	 * found through their ports. A block that already has a cell is only toggled when its
	 * visibility differs.
	 */
	public void setVisible(IBlock value, boolean visible) {
		mxCell node = getCell(value);
		if (visible && node != null && node.isEdge()
				&& (node.getSource() == null || node.getTarget() == null)) {
			removeNodes(value);
			node = null;
		}
		if (node == null && visible) {
			addBlock(value);
			DataObjectFinder finder = DataModel.getDataModel(value).getFinder();
			if (value instanceof ISubSystem) {
				ModelInput input = finder.getModelInput((ISubSystem) value);
				if (input != null) {
					for (IConnection inCon : finder.getInputConnections(input)) {
						ModelOutput output = (ModelOutput) inCon.getSource();
						if (isVisible((IBlock) output.getSubSystem()))
							setVisible(inCon, true);
					}
				}
				ModelOutput output = finder.getModelOutput((ISubSystem) value);
				if (output != null) {
					for (IConnection outCon : finder
							.getOutputConnections(output)) {
						input = (ModelInput) outCon.getTarget();
						if (input != null
								&& isVisible((IBlock) input.getSubSystem()))
							setVisible(outCon, true);
					}
				}
			} else if (value instanceof IComponent) {
				for (IConnection input : finder
						.getInputConnections((IComponent) value)) {
					if (isVisible(input.getSource()))
						setVisible(input, true);
				}
				for (IConnection output : finder
						.getOutputConnections((IComponent) value)) {
					if (isVisible(output.getTarget()))
						setVisible(output, true);
				}
			}
		} else if (node != null && node.isVisible() != visible)
			toggleCells(visible, new Object[] { node });
	}

	public boolean isVisible(IBlock block) {
		mxCell node = getCell(block);
		return node != null && node.isVisible();
	}

	/**
	 * Both notify methods only maintain the nodes map; they do not touch the graph.
	 */
	public void notifyAdded(IBlock block, mxCell cell) {
		nodes.put(block, cell);
	}


	public void notifyRemoved(IDataObject oldValue) {
		nodes.remove(oldValue);
	}

	public Object addBlock(IBlock newValue) {
		return addBlock(newValue, false);
	}

	/**
	 * After the random default position, components are placed again by SingleVertexLayout among
	 * their siblings.
	 */
	public Object addBlock(IBlock newValue, boolean addToModel) {
		Object block = addBlock(newValue, findDefaultPosition(newValue),
				addToModel);
		if (newValue instanceof IComponent)
			optimizePosition(newValue);
		return block;
	}

	public Object addBlock(IBlock newValue, Point position, boolean addToModel) {
		return addBlock(newValue, position.x, position.y, addToModel);
	}

	/**
	 * With addToModel the block is first added to the block model with validation off. Silent is
	 * set beforehand so the resulting add event does not make the handler draw a second cell.
	 * Components and subsystem blocks become vertices, and anything else is taken to be a
	 * connection.
	 */
	public Object addBlock(IBlock newValue, double x, double y,
			boolean addToModel) {
		Object node = null;
		boolean wasSilent = silent;
		silent = true;
		DataModel dataModel = EcolegoProject.getProject(EcolegoGraph.this)
				.getDataModel();
		try {
			if (addToModel) {
				boolean enabled = dataModel.isValidationEnabled();
				try {
					dataModel.setValidationEnabled(false);
					dataModel.getBlockModel().add(newValue);
				} finally {
					dataModel.setValidationEnabled(enabled);
				}
			}
			getModel().beginUpdate();
			try {
				if (newValue instanceof IComponent
						|| newValue instanceof SubSystemBlock)
					node = createVertex(newValue, x, y);
				else
					node = createEdge((IConnection) newValue);
			} finally {
				getModel().endUpdate();
			}
		} finally {
			silent = wasSilent;
		}
		return node;
	}

	/**
	 * Removes the block's cell and then the mappings of the block and of everything found under
	 * it.
	 */
	public void removeBlock(IBlock oldValue) {
		boolean wasSilent = silent;
		silent = true;
		try {
			getModel().beginUpdate();
			try {
				Object[] cells = new Object[] { nodes.get(oldValue) };
				removeCells(cells);
				removeNodes(oldValue);
			} finally {
				getModel().endUpdate();
			}
		} finally {
			silent = wasSilent;
		}

	}

	/**
	 * Recursive: a subsystem drops the mappings of every block in it, and a component drops those
	 * of its connections.
	 */
	private void removeNodes(IDataObject oldValue) {
		notifyRemoved(oldValue);
		if (oldValue instanceof SubSystemBlock) {
			for (IDataObject d : dataModel.getFinder().getBySubSystem(
					(ISubSystem) oldValue))
				removeNodes(d);
		} else if (oldValue instanceof IComponent) {
			for (IDataObject d : dataModel.getFinder().getConnections(
					(IComponent) oldValue))
				removeNodes(d);
		}
	}

	private Object getParentVertex(IBlock newValue) {
		return nodes.get(newValue.getSubSystem());
	}

	/**
	 * The vertex goes inside the cell of the block's subsystem, with the GUID as id and the
	 * default size and style of its block type.
	 */
	private Object createVertex(IBlock newValue, double x, double y) {
		Object parentVertex = getParentVertex(newValue);
		String style = StyleManager.configureStyle(newValue);
		Dimension defaultSize = StyleManager.getDefaultSize(newValue);
		mxCell node = (mxCell) super.insertVertex(parentVertex, newValue
				.getGUID().toString(), createLabel(newValue), x, y,
				defaultSize.width, defaultSize.height, style);
		// Subsystems start collapsed; the 400 by 200 alternate bounds are the size they take when
		// expanded.
		if (newValue instanceof ISubSystem) {
			mxRectangle b = node.getGeometry().getAlternateBounds();
			if (b == null)
				b = new mxRectangle();
			b.setWidth(400);
			b.setHeight(200);
			node.getGeometry().setAlternateBounds(b);
			getModel().setCollapsed(node, true);
		}
		notifyAdded(newValue, node);
		return node;
	}

	private Object createEdge(IConnection newValue) {
		IBlock sourceBlock = newValue.getSource();
		IBlock targetBlock = newValue.getTarget();
		// Ports have no cells, so port ends are drawn on their subsystem's cell.
		if (sourceBlock instanceof ModelOutput)
			sourceBlock = (IBlock) sourceBlock.getSubSystem();
		if (targetBlock instanceof ModelInput)
			targetBlock = (IBlock) targetBlock.getSubSystem();

		// The edge is placed under the closest subsystem that contains both ends, so it lies at a
		// level where both end cells exist.
		ISubSystem sharedParent = DataObjectFinder.findClosestAncestor(
				sourceBlock, targetBlock);

		Object source = nodes.get(sourceBlock);
		Object target = nodes.get(targetBlock);
		Object parent = nodes.get(sharedParent);

		String style = StyleManager.configureStyle(newValue);
		mxCell edge = (mxCell) super.insertEdge(parent, newValue.getGUID()
				.toString(), createLabel(newValue), source, target,
				style.toString());
		edge.setConnectable(true);
		notifyAdded(newValue, edge);
		return edge;
	}

	/**
	 * Cells made here hold string labels; a cell whose value is a block is labelled from that
	 * block instead.
	 */
	public String convertValueToString(Object cell) {
		if (cell instanceof mxCell) {
			Object value = ((mxCell) cell).getValue();
			if (value instanceof IBlock) {
				return createLabel((IBlock) value);
			}
		}
		return super.convertValueToString(cell);
	}

	public String createLabel(IBlock value) {
		return RendererUtil.getDisplayName(value);
	}

	/**
	 * An in-place edit is written to the display name or the full name, whichever the renderer
	 * shows; empty text clears it to null. The cell label is then recomputed from the block, so it
	 * always matches what the renderer displays.
	 */
	@Override
	public void cellLabelChanged(Object cell, Object value, boolean autoSize) {
		IBlock d = (IBlock) getObject(cell);
		if (RendererUtil.isDisplayNameUsed(d)) {
			if (StringUtil.isEmpty(value))
				d.setDisplayName(null);
			else
				d.setDisplayName(value.toString());
		} else if (RendererUtil.isFullNameUsed(d)) {
			if (StringUtil.isEmpty(value))
				d.setFullName(null);
			else
				d.setFullName(value.toString());
		}
		super.cellLabelChanged(cell, createLabel(d), autoSize);
	}

	/**
	 * Only swimlanes can fold, and only unless their style sets foldable to false.
	 */
	public boolean isCellFoldable(Object cell, boolean collapse) {
		mxCellState state = view.getState(cell);
		Map<String, Object> style = (state != null) ? state.getStyle()
				: getCellStyle(cell);

		return isSwimlane(cell)
				&& mxUtils.isTrue(style, mxConstants.STYLE_FOLDABLE, true);
	}

	/**
	 * Returns null for objects that are not cells, for cells without an id, and when the id does
	 * not parse as a GUID or the lookup throws.
	 */
	public IDataObject getObject(Object cell) {
		if (cell instanceof mxCell) {
			String id = ((mxCell) cell).getId();
			if (id == null)
				return null;
			try {
				GUID guid = GUID.create(id);
				return (IDataObject) dataModel.getFinder().getByGUID(guid);
			} catch (Exception e) {
				return null;
			}
		} else
			return null;
	}

	public void optimizePosition(IDataObject newValue) {
		Object newVertex = nodes.get(newValue);
		// Edges are skipped; only vertices are laid out, within their subsystem's cell.
		if (!((mxCell) newVertex).isVertex())
			return;
		Object parent = nodes.get(newValue.getSubSystem());
		SingleVertexLayout layout = new SingleVertexLayout(this);
		layout.execute(parent, newVertex);
	}

	/**
	 * Sources and compartments follow the transfer rule and subsystems the connector rule; any
	 * other block may connect to any target.
	 */
	@Override
	public boolean isValidConnection(Object source, Object target) {
		if (source instanceof mxCell && target instanceof mxCell) {
			IBlock s = (IBlock) getObject(source);
			IBlock t = (IBlock) getObject(target);
			if (s instanceof SourceSink || s instanceof Compartment) {
				return Transfer.canAddTransfer(s, t);
			} else if (s instanceof ISubSystem) {
				return Connector.canAddConnector(s, t);
			} else if (true) {
				return true;
			}
		}
		return super.isValidConnection(source, target);
	}

	/**
	 * This graph is never validated itself: it reports OK with an empty result and ignores any
	 * result given to it.
	 */
	@Override
	public Severity getValidationState() {
		return Severity.OK;
	}

	@Override
	public ValidationResult getValidationResult() {
		return ValidationResult.EMPTY;
	}

	@Override
	public void setValidationResult(ValidationResult result) {

	}

	public boolean isValidated() {
		return true;
	}

	@Override
	public void invalidate() {
	}

	public void addNotify() {
	}

	public void removeNotify() {
	}

	@Override
	public GUID getGUID() {
		return guid;
	}

	/**
	 * The parent must be a PresentationModel, or this cast throws ClassCastException.
	 */
	@Override
	public PresentationModel getParent() {
		return (PresentationModel) parent;
	}

	public void setParent(IModelNode parent) {
		this.parent = parent;
	}

	@Override
	public void accept(IVisitor v) {
	}

	/**
	 * Lets callers suppress syncing in both directions during bulk changes; restore the previous
	 * value afterwards.
	 */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public boolean isSilent() {
		return silent;
	}

	/**
	 * After resizing, the children of each expanded cell are constrained to its new bounds;
	 * collapsed cells are skipped.
	 */
	public void cellsResized(Object[] cells, mxRectangle[] bounds) {
		super.cellsResized(cells, bounds);
		for (Object c : cells) {
			mxCell cell = (mxCell) c;
			if (!cell.isCollapsed()) {
				for (Object child : getChildCells(cell, true, false))
					constrainChild(child);
			}
		}

	}
}
