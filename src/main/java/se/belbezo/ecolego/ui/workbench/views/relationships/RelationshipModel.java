/*
 * Builds and maintains a JGraphX graph of how data objects relate to a set of base objects:
 * references, connector links between outputs and inputs, and transfers. A ModelUpdater takes a
 * snapshot of the current graph's cells, base set and relationships when it is constructed.
 * updateGraph then works out the new base set and relationships and either keeps the current graph
 * or builds a new one that reuses cloned cells and lays it out. applyResult swaps that graph in,
 * which fires a property change, and selects the added object. The direction filter works through
 * visibility and foldable flags, not by removing cells, and a project must be set before an
 * updater is created or the direction is changed.
 */
package se.belbezo.ecolego.ui.workbench.views.relationships;

import com.google.common.base.Preconditions;
import com.mxgraph.layout.mxFastOrganicLayout;
import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGraphModel;
import com.mxgraph.model.mxIGraphModel;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxGraphView;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.workbench.views.graph.EcolegoGraphModel;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.resources.Resources;

/**
 * <p>
 * The model of the component relationship view.
 */
public class RelationshipModel {

	/**
	 * Used by updateVisibility to choose which edges and vertices stay visible, and by
	 * updateFoldable to choose which relations count when deciding whether a vertex can be
	 * expanded.
	 */
	public static enum EDirection {
		/** Both incoming and outgoing data objects */
		BOTH,

		/** Only incoming data objects */
		INCOMING,

		/** Only outgoing data objects */
		OUTGOING;
	}

	/**
	 * Captures the outer model's graph, direction and project finder when constructed, so later
	 * changes to the model do not affect a running update. Call updateGraph before applyResult or
	 * getSelectedCell, or use updateAndApply.
	 */
	public class ModelUpdater {

		private RelationshipGraph graph;

		private final IDataObject objectToAdd;

		private final EDirection direction;

		/**
		 * Value-to-cell map of the graph as it was at construction, used to clone cells already
		 * shown instead of creating new ones.
		 */
		private final Map<Object, mxCell> oldGraphObjects;

		private final Set<IDataObject> oldBase;

		private final Set<Relation> oldRelationships;

		private final DataObjectFinder finder;

		/**
		 * Stays null until updateGraph has run; it is either the current graph itself or a newly
		 * built one.
		 */
		private RelationshipGraph result;

		public ModelUpdater() {
			// With no object to add, updateGraph keeps the old base set and only recomputes
			// relationships.
			this(null);
		}

		public ModelUpdater(IDataObject objectToAdd) {
			Preconditions.checkNotNull(project);
			this.graph = RelationshipModel.this.graph;
			this.finder = project.getDataModel().getFinder();
			this.objectToAdd = objectToAdd;
			this.direction = RelationshipModel.this.direction;
			// The cast requires the graph's model to be an EcolegoGraphModel.
			EcolegoGraphModel graphModel = (EcolegoGraphModel) graph
					.getModel();
			this.oldGraphObjects = new HashMap<Object, mxCell>(graphModel
					.getValues());
			this.oldBase = graph.getBaseObjects();
			this.oldRelationships = graph.getRelationships();
		}

		public void updateAndApply() {
			updateGraph();
			applyResult();
		}

		public void updateGraph() {
			Set<IDataObject> baseObjects = null;
			// Only components and connections change the base set. For example, with old base {A}:
			// adding A keeps {A}; adding B, already drawn as a neighbour, gives {A, B}; adding C,
			// not drawn, starts over with {C}; any other object type keeps {A}.
			if (objectToAdd instanceof IComponent
					|| objectToAdd instanceof IConnection) {
				// Update
				if (oldBase.contains(objectToAdd)) {
					baseObjects = oldBase;
				} else if (oldGraphObjects.containsKey(objectToAdd)) {
					baseObjects = new HashSet<IDataObject>(oldBase);
					baseObjects.add(objectToAdd);
				} else {
					baseObjects = new HashSet<IDataObject>();
					baseObjects.add(objectToAdd);
				}
			} else {
				baseObjects = oldBase;
			}

			Set<Relation> relationships = findRelationships(baseObjects);
			// When nothing changed, the current graph is reused, and applyResult refreshes it
			// instead of replacing it.
			if (baseObjects.equals(oldBase)
					&& relationships.equals(oldRelationships)) {
				// Graph is the same as old one. No need to change
				result = graph;
			} else {
				// Graph has changed. Reuse cells of the old graph if possible
				result = new RelationshipGraph();
				mxIGraphModel resultModel = result.getModel();
				try {
					resultModel.beginUpdate();
					// Base objects are added first and relation endpoints before each edge, so the
					// edge's cloneOrCreate finds both endpoint cells in the new graph.
					for (IDataObject b : baseObjects) {
						cloneOrCreate(result, oldGraphObjects, b);
					}
					for (Relation r : relationships) {
						cloneOrCreate(result, oldGraphObjects, r.getFrom());
						cloneOrCreate(result, oldGraphObjects, r.getTo());
						cloneOrCreate(result, oldGraphObjects, r);
					}

					Object parent = result.getDefaultParent();
					// Cloned cells may still carry the hidden flag from an earlier direction
					// filter, so every top-level cell is shown before the layout runs;
					// updateVisibility applies the filter again afterwards.
					int n = resultModel.getChildCount(parent);
					for (int i = 0; i < n; i++) {
						Object cell = resultModel.getChildAt(parent, i);
						resultModel.setVisible(cell, true);

					}
				} finally {
					resultModel.endUpdate();
				}
				layout(result);

				// Cloned cells were marked unmovable, so the layout places only the new vertices
				// around them. Here every top-level cell is made movable again, and vertices are
				// brought to the front so they are drawn over the edges.
				result.getModel().beginUpdate();
				try {
					for (Object cell : result.getChildCells(result
							.getDefaultParent())) {
						result.setMovable(cell, Boolean.TRUE);
					}
					result.orderCells(false, result.getChildVertices(result
							.getDefaultParent()));
				} finally {
					result.getModel().endUpdate();
				}

				// The base set must be stored before updateVisibility and updateFoldable, which
				// read it back from the graph.
				result.setBaseObjects(baseObjects);
				updateVisibility(result, direction);
				updateFoldable(result, direction, finder);
			}
		}

		public mxCell getSelectedCell() {
			Preconditions
					.checkNotNull(result,
							"This method must be called after updateGraph() has completed");
			return result.getCell(objectToAdd);
		}

		public void applyResult() {
			// Identity comparison: updateGraph returns the very same instance when nothing
			// changed.
			boolean graphCreated = graph != result;
			if (graphCreated) {
				setGraph(result);
			} else {
				result.refresh();
			}
			// getSelectedCell throws if updateGraph has not run yet.
			result.getSelectionModel().setCell(getSelectedCell());

			// Force redrawing of edges
			mxGraphView view = result.getView();
			// Vertices get the view state of each connected edge updated; other top-level cells
			// are updated directly. Cells without a view state are skipped.
			Object[] children = result.getChildCells(result.getDefaultParent());
			for (Object c : children) {
				mxCell cell = (mxCell) c;
				if (cell.isVertex()) {
					for (int i = 0; i < cell.getEdgeCount(); i++) {
						mxCellState edgeState = view.getState(cell
								.getEdgeAt(i));
						if (edgeState != null) {
							view.updateCellState(edgeState);
						}
					}
				} else {
					mxCellState edgeState = view.getState(cell);
					if (edgeState != null) {
						view.updateCellState(edgeState);
					}
				}
			}
		}

		/**
		 * Does nothing if the object already has a cell in this graph. A clone keeps its old
		 * cell's properties and is marked unmovable so the layout leaves it in place. A new vertex
		 * starts at 0,0 for the layout to place. If cloning fails, the failure is logged and the
		 * object gets no cell.
		 */
		private void cloneOrCreate(RelationshipGraph graph,
				Map<Object, mxCell> oldGraphObjects, IDataObject block) {
			if (graph.getCell(block) == null) {
				mxCell oldCell = oldGraphObjects.get(block);
				if (oldCell != null) {
					try {
						mxCell clone = (mxCell) oldCell.clone();
						graph.addCell(clone, null);
						graph.setMovable(clone, Boolean.FALSE);
					} catch (Exception e) {
						Resources.log("Failed to clone cell", e);
					}
				} else {
					graph.createVertex(block, null, 0, 0);
				}
			}
		}

		private void cloneOrCreate(RelationshipGraph graph,
				Map<Object, mxCell> oldGraphObjects, Relation relation) {
			if (!graph.getModel().contains(relation)) {
				mxCell from = graph.getCell(relation.getFrom());
				mxCell to = graph.getCell(relation.getTo());
				mxCell oldEdge = oldGraphObjects.get(relation);

				// The cloned edge is attached to the endpoint cells already added to the new
				// graph.
				if (oldEdge != null) {
					try {
						mxCell clone = (mxCell) oldEdge.clone();
						clone.setSource(from);
						clone.setTarget(to);
						graph.addCell(clone, null);
						graph.setMovable(clone, Boolean.FALSE);
					} catch (Exception e) {
						Resources.log("Failed to clone cell", e);
					}
				} else {
					String type = relation.getType();
					String style;
					// Edge style follows the relation type; unknown types get an empty style.
					if ("Reference".equals(type)) {
						style = "dashed=1;endArrow=classic;strokeWidth=2.0";
					} else if ("Transfer".equals(type)) {
						style = "dashed=0;endArrow=block;strokeWidth=2.0;";
					} else if ("Connector".equals(type)) {
						style = "dashed=0;endArrow=diamond;strokeWidth=2.0;";
					} else {
						style = "";
					}

					// The relation is the edge's value and its id the cell id, so the edge can
					// later be looked up by relation.
					graph.insertEdge(null, relation.getId(), relation, from,
							to, style);
				}
			}
		}

		/**
		 * Takes the union of relations in both directions for every base object, using the finder
		 * captured at construction.
		 */
		public Set<Relation> findRelationships(
				Collection<IDataObject> baseObjects) {
			Set<Relation> relations = new HashSet<Relation>();
			for (IDataObject block : baseObjects) {
				addRelationships(finder, block, relations);
			}
			return relations;
		}
	}

	/**
	 * Fired by setGraph whenever the graph instance is replaced, with the old and new graphs as
	 * values.
	 */
	public static final String PROPERTY_MODEL_CHANGED = "model-changed";

	private EDirection direction = EDirection.BOTH;

	private RelationshipGraph graph;

	private PropertyChangeSupport support = new PropertyChangeSupport(this);

	private EcolegoProject project;

	public RelationshipModel() {
		// Starts with an empty graph; no listener is registered yet to receive this first change.
		setGraph(new RelationshipGraph());
	}

	public ModelUpdater createModelUpdater(IDataObject selectedObject) {
		Preconditions.checkNotNull(project,
				"Project must be set before creating the updater");
		return new ModelUpdater(selectedObject);
	}

	/**
	 * Returns the model's graph after the update, which may be a new instance.
	 */
	public RelationshipGraph updateWith(IDataObject selectedObject) {
		ModelUpdater updater = createModelUpdater(selectedObject);
		updater.updateAndApply();
		return getGraph();
	}

	/**
	 * The selection is cleared on the outgoing graph, and then an empty graph replaces it.
	 */
	public void setProject(EcolegoProject project) {
		this.project = project;
		graph.clearSelection();
		clear();
	}

	public void layout() {
		layout(graph);
	}

	/**
	 * Layout errors are logged rather than thrown, so an update still completes with unplaced
	 * vertices.
	 */
	private static void layout(RelationshipGraph graph) {
		try {
			Util.layout((mxCell) graph.getDefaultParent(), graph, g -> {
				mxFastOrganicLayout layout = new mxFastOrganicLayout(g);
				layout.setForceConstant(100D);
				layout.setMaxIterations(1000D);
				return layout;
			});
		} catch (Exception e) {
			Resources.log("Failed to layout relationship graph", e);
		}
	}

	public EDirection getDirection() {
		return direction;
	}

	/**
	 * Changing direction does not rebuild the graph; it only recomputes visibility and foldable
	 * flags on the current one.
	 */
	public void setDirection(EDirection direction) {
		Preconditions
				.checkNotNull(project, "Project is not set");
		this.direction = direction;
		updateVisibility(graph, direction);
		updateFoldable(graph, direction, project.getDataModel().getFinder());
	}

	public RelationshipGraph getGraph() {
		return graph;
	}

	/**
	 * PropertyChangeSupport fires nothing when the old and new values are equal and non-null.
	 */
	private void setGraph(RelationshipGraph graph) {
		RelationshipGraph old = this.graph;
		this.graph = graph;
		support.firePropertyChange(PROPERTY_MODEL_CHANGED, old, graph);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		support.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		support.removePropertyChangeListener(propertyName, listener);
	}

	public void clear() {
		RelationshipGraph graph = new RelationshipGraph();
		setGraph(graph);
	}

	public static void addRelationships(DataObjectFinder finder,
			IDataObject block, Set<Relation> relations) {
		addRelationships(finder, block, relations, EDirection.BOTH);
	}

	/**
	 * Outgoing relations start at the block: each object from getObjectsReferringTo (Reference),
	 * each object from getInputsForOutput (Connector), each outgoing Transfer of a component, or
	 * the target of a connection. Incoming relations mirror these with the block as the end point.
	 */
	@SuppressWarnings("unchecked")
	public static void addRelationships(DataObjectFinder finder,
			IDataObject block, Set<Relation> relations, EDirection direction) {
		// Outgoing relations
		if (direction == EDirection.BOTH || direction == EDirection.OUTGOING) {
			// Add outgoing references
			if (block instanceof EntryDataObject) {
				Set<EntryDataObject<?>> referringTo = finder
						.getObjectsReferringTo((EntryDataObject) block);
				for (EntryDataObject<?> d : referringTo) {
					relations.add(new Relation(block, d, "Reference"));
				}

				List<EntryDataObject<?>> inputs = finder
						.getInputsForOutput((EntryDataObject) block);
				for (EntryDataObject<?> d : inputs) {
					relations.add(new Relation(block, d, "Connector"));
				}
			}
			// Add outgoing transfers
			if (block instanceof IComponent) {
				// Only Transfer connections become relations; other connection kinds are skipped.
				for (IConnection out : finder
						.getOutputConnections((IComponent) block)) {
					if (out instanceof Transfer) {
						relations.add(new Relation(block, out, "Transfer"));
					}
				}
			} else if (block instanceof IConnection) {
				// A connection is itself a vertex, so its transfer edge runs from the connection
				// to its target block.
				IBlock target = ((IConnection) block).getTarget();
				relations.add(new Relation(block, target, "Transfer"));
			}
		}

		// Incoming relations
		if (direction == EDirection.BOTH || direction == EDirection.INCOMING) {
			// Add incoming references
			if (block instanceof EntryDataObject) {
				Set<EntryDataObject<?>> referredBy = finder
						.getObjectsReferredBy((EntryDataObject) block);
				for (EntryDataObject<?> d : referredBy) {
					relations.add(new Relation(d, block, "Reference"));
				}

				List<EntryDataObject<?>> outputs = finder
						.getOutputsForInput((EntryDataObject) block);
				for (EntryDataObject<?> d : outputs) {
					relations.add(new Relation(d, block, "Connector"));
				}
			}
			// Add incoming transfers
			if (block instanceof IComponent) {
				for (IConnection in : finder
						.getInputConnections((IComponent) block)) {
					if (in instanceof Transfer) {
						relations.add(new Relation(in, block, "Transfer"));
					}
				}
			} else if (block instanceof IConnection) {
				IBlock source = ((IConnection) block).getSource();
				relations.add(new Relation(source, block, "Transfer"));
			}
		}
	}

	/**
	 * A base vertex is never expandable. Any other vertex is expandable when at least one of its
	 * relations in the given direction is not yet in the graph. For example, if B has relations
	 * B→A and B→D and only B→A is drawn, B is marked foldable.
	 */
	public static void updateFoldable(RelationshipGraph graph,
			EDirection direction, DataObjectFinder finder) {
		Set<IDataObject> baseObjects = graph.getBaseObjects();
		Set<Relation> currentRelationships = graph.getRelationships();
		Object[] vertices = getChildren(graph, true, false);

		try {
			graph.getModel().beginUpdate();
			for (Object v : vertices) {
				mxCell cell = (mxCell) v;
				IDataObject block = (IDataObject) cell.getValue();
				boolean expandable;
				if (baseObjects.contains(block)) {
					expandable = false;
				} else {
					Set<Relation> relationships = new HashSet<Relation>();
					addRelationships(finder, block, relationships, direction);

					expandable = !currentRelationships.containsAll(relationships);
				}
				graph.setFoldable(v, expandable);
			}
		} finally {
			graph.getModel().endUpdate();
		}

	}

	/**
	 * BOTH shows every top-level cell. Otherwise an edge and its two endpoints are shown only when
	 * a base object is its source (OUTGOING) or its target (INCOMING), and base vertices are
	 * always shown. For example, with base {A}, edges A→B and C→A, and OUTGOING: A, B and A→B are
	 * shown, while C and C→A are hidden.
	 */
	private final static void updateVisibility(RelationshipGraph graph,
			EDirection direction) {
		EcolegoGraphModel model = (EcolegoGraphModel) graph.getModel();
		try {
			model.beginUpdate();

			Object[] children = getChildren(graph, true, true);

			if (direction == EDirection.BOTH) {
				for (Object c : children) {
					model.setVisible(c, true);
				}
			} else {
				Set<Relation> relationships = graph.getRelationships();
				Set<IDataObject> baseObjects = graph.getBaseObjects();

				Map<Object, Boolean> visibleVertices = new HashMap<Object, Boolean>();
				for (Relation r : relationships) {
					mxCell rCell = graph.getCell(r);
					mxCell sourceCell = graph.getCell(r.getFrom());
					mxCell targetCell = graph.getCell(r.getTo());
					boolean sourceInBase = baseObjects.contains(r.getFrom());
					boolean targetInBase = baseObjects.contains(r.getTo());

					if ((direction == EDirection.OUTGOING && sourceInBase)
							|| (direction == EDirection.INCOMING && targetInBase)) {
						visibleVertices.put(sourceCell, Boolean.TRUE);
						visibleVertices.put(targetCell, Boolean.TRUE);
						visibleVertices.put(rCell, Boolean.TRUE);
					}
				}

				for (IDataObject d : baseObjects) {
					visibleVertices.put(graph.getCell(d), Boolean.TRUE);
				}

				for (Object c : children) {
					// Any cell not collected in the map is hidden.
					boolean visible = Boolean.TRUE.equals(visibleVertices
							.get(c));
					model.setVisible(c, visible);
				}
			}
		} finally {
			model.endUpdate();
		}
	}

	/**
	 * Returns only the direct children of the default parent, filtered to vertices and/or edges.
	 */
	private static Object[] getChildren(RelationshipGraph graph,
			boolean vertices, boolean edges) {
		return mxGraphModel.getChildCells(graph.getModel(),
				graph.getDefaultParent(), vertices, edges);
	}

}
