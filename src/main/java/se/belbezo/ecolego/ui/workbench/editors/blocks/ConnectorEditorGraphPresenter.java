/*
 * Shows a connector's source and target subsystems as two side-by-side stacks of entry-data
 * vertices in a JGraphX graph and keeps the connector model in step with edges drawn between them.
 * The constructor builds a customized mxGraph whose validity checks defer to the model, creates
 * the two event listeners and hands the graph to the view. Callers must call init() after the
 * model is initialised; it builds the stacks and existing edges, then registers the listeners.
 * Viewport resizes re-lay out both stacks, and release() detaches the listeners before clearing
 * the cells.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.model.mxIGraphModel;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxEvent;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.util.mxHtmlColor;
import com.mxgraph.view.mxGraph;

import java.awt.Dimension;
import java.io.File;
import java.util.List;
import java.util.Map;

import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.SubSystemBlock;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.Pair;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class ConnectorEditorGraphPresenter {

  /**
   * Horizontal gap, in pixels, between the source stack and the target stack; it is also
   * subtracted from the viewport width before the rest is split between the two stacks.
   */
  private static final int DEFAULT_SPACE_BETWEEN_SUBSYSTEMS = 100;
  private static final int VERTEX_HEIGHT = 40;
  private static final int STACK_LABEL_HEIGHT = 16;

  private final ConnectorEditorGraphView view;
  private final IConnectorEditorGraphModel model;
  private final mxGraph graph;
  private final mxEventSource.mxIEventListener cellsConnectedListener;
  private final mxEventSource.mxIEventListener cellsRemovedListener;

  public ConnectorEditorGraphPresenter(ConnectorEditorGraphView view, IConnectorEditorGraphModel model) {
    this.view = view;
    this.model = model;

    // Graph rules: only edges can be selected or bent, vertices cannot be resized, and which ends
    // and pairs may connect is decided by the connector model.
    graph = new mxGraph() {

      @Override
      public boolean isValidConnection(Object source, Object target) {
        mxCell tCell = (mxCell) target;
        mxCell sCell = (mxCell) source;
        if (tCell != null) {
          // Stack containers hold a subsystem value, so any drag that starts or ends on a
          // container is rejected.
          boolean isSubSystem = ConnectorEditorGraphPresenter.this.isSubSystem(tCell, sCell);
          if (!isSubSystem)
            // Determine whether connecting the entry data objects of the two cells is allowed
            return tCell.isEdge() ?
                    false :
                    ConnectorEditorGraphPresenter.this.model.canConnect((EntryDataObject<?>) sCell.getValue(),
                            (EntryDataObject<?>) tCell.getValue());
          else return false;
        }
        return false;
      }

      @Override
      public boolean isCellSelectable(Object cell) {
        mxCell vCell = (mxCell) cell;
        // Vertices cannot be selected, so the keyboard and selection actions only ever reach
        // edges.
        return vCell.isEdge(); // Controlled selection of edges
      }

      @Override
      public boolean isCellResizable(Object cell) {
        return !this.getModel().isVertex(cell);
      }

      @Override
      public boolean isCellBendable(Object cell) {
        mxCell vCell = (mxCell) cell;
        return vCell.isEdge(); // Only edges can be bent
      }

      @Override
      public boolean isValidSource(Object cell) {
        IConnectorEditorGraphModel connectorModel = ConnectorEditorGraphPresenter.this.model;
        if (cell instanceof mxCell) {
          Object value = ((mxCell) cell).getValue();
          // Cells whose value is not an entry data object, such as stack containers, are never
          // valid ends.
          return value instanceof EntryDataObject && connectorModel.isValidSource((EntryDataObject<?>) value);
        }
        return false;
      }

      @Override
      public boolean isValidTarget(Object cell) {
        IConnectorEditorGraphModel connectorModel = ConnectorEditorGraphPresenter.this.model;
        if (cell instanceof mxCell) {
          Object value = ((mxCell) cell).getValue();
          return value instanceof EntryDataObject && connectorModel.isValidTarget((EntryDataObject<?>) value);
        }
        return false;
      }
    };

    // Handles both new edges and edges whose end was dragged elsewhere; "previous" is the terminal
    // the moved end was attached to, and it is null for a freshly drawn edge.
    cellsConnectedListener = (sender, evt) -> {
      System.out.println("Cells connected: " + evt.getProperties());

      mxCell edge = (mxCell) evt.getProperty("edge");
      mxCell previous = (mxCell) evt.getProperty("previous");
      mxCell terminal = (mxCell) evt.getProperty("terminal");

      mxCell edgeSource = (mxCell) edge.getSource();
      mxCell edgeTarget = (mxCell) edge.getTarget();

      // One end was dropped on empty space: the missing end is restored from "previous" to rebuild
      // the old pair, that pair is disconnected in the model, and the edge is deleted.
      if (edgeSource == null || edgeTarget == null) {

        if (previous != null) {
          if (edgeSource == null) {
            edgeSource = previous;
          } else edgeTarget = previous;
          model.disconnect((EntryDataObject<?>) edgeSource.getValue(), (EntryDataObject<?>) edgeTarget.getValue());

          System.out.println("Remove it");
          // This edge still has a null terminal, so the cells-removed listener skips it and the
          // model is not disconnected twice.
          graph.removeCells(new Object[]{ edge });
        }
      } else {

        if (previous != null) {
          mxCell previousSource;
          mxCell previousTarget;

          // "source" is true when the moved end was the source, so the old pair is (previous,
          // target); otherwise it is (source, previous). Example: moving the target end from B to
          // C disconnects (A, B) before connecting (A, C).
          if (Boolean.TRUE.equals(evt.getProperty("source"))) {
            previousSource = previous;
            previousTarget = edgeTarget;
          } else {
            previousSource = edgeSource;
            previousTarget = previous;
          }

          model.disconnect((EntryDataObject<?>) previousSource.getValue(),
                           (EntryDataObject<?>) previousTarget.getValue());
        }

        model.connect((EntryDataObject<?>) edgeSource.getValue(), (EntryDataObject<?>) edgeTarget.getValue());
      }
    };

    // Model side of deleting edges. Each removed cell is read, and it is disconnected
    // only when both terminals are still set. Stack containers have no terminals and are skipped.
    cellsRemovedListener = (sender, evt) -> {

      Object[] objects = (Object[]) evt.getProperty("cells");

      for (Object object : objects) {
      mxCell edge = (mxCell) object;

      mxCell edgeSource = (mxCell) edge.getSource();
      mxCell edgeTarget = (mxCell) edge.getTarget();

      if (edgeSource != null && edgeTarget != null) {
        EntryDataObject<?> input = (EntryDataObject<?>) edgeSource.getValue();
        EntryDataObject<?> output = (EntryDataObject<?>) edgeTarget.getValue();
        model.disconnect(input, output);
        System.out.println(model.getConnections().toString());
        System.out.println("cellsRemoved");
      }
      }
    };

    // Changes the stylesheet's default edge style, so it applies to every edge inserted without
    // its own style, including those from createEdges.
    setEdgeStyle(graph);
    // Disable moving
    graph.setCellsMovable(false);
    // Disable cell labels edition
    graph.setCellsEditable(false);

    this.view.setGraph(graph);

    this.view.whenGraphSizeChanges(this::handleSizeChanged);
  }

  /**
   * Worked example: a 900-pixel viewport gives a stack width of (900 - 100) / 2 = 400, so the
   * target stack moves to x = 500.
   */
  private void handleSizeChanged() {
    // Keep the subsystem stacks sized to the viewport width

    int stackWidth = calculateStackWidth();

    int targetStackX = stackWidth + DEFAULT_SPACE_BETWEEN_SUBSYSTEMS;

    mxCell parent = (mxCell) graph.getDefaultParent();

    // Nothing to resize until both subsystem stacks exist
    if (graph.getModel().getChildCount(parent) < 2)
      return;

    // Child 0 is the source stack and child 1 the target stack because initializeGraph builds them
    // in that order.
    mxCell sourceStack = (mxCell) graph.getModel().getChildAt(parent, 0);
    resizeStack(sourceStack, 0, stackWidth);

    mxCell targetStack = (mxCell) graph.getModel().getChildAt(parent, 1);
    resizeStack(targetStack, targetStackX, stackWidth);

  }

  private void resizeStack(mxCell stack, int x, int width) {
    resizeCell(stack, x, width);

    for (int i = 0; i < stack.getChildCount(); i++) {
      mxCell vertex = (mxCell) stack.getChildAt(i);
      // Children are placed at x 0, relative to their stack container, and take its full width.
      resizeCell(vertex, 0, width);
    }
  }

  private void resizeCell(mxCell vertex, int x, int width) {
    mxGeometry geo = vertex.getGeometry();
    // The geometry is cloned and set through the model, not edited in place, so the model records
    // the change as a geometry update.
    mxGeometry resized = (mxGeometry) geo.clone();
    resized.setWidth(width);
    resized.setX(x);
    graph.getModel().setGeometry(vertex, resized);
  }

  private void setEdgeStyle(mxGraph graph) {
    Map<String, Object> style = graph.getStylesheet().getDefaultEdgeStyle();
    // "curve" names the edge shape registered by the view's static block.
    style.put(mxConstants.STYLE_SHAPE, "curve");
    style.put(mxConstants.STYLE_EDGE, "sideToSideEdgeStyle");
    style.put(mxConstants.STYLE_STROKEWIDTH, 2);
  }

  /**
   * The stacks and edges are built before the listeners are registered, so inserting the existing
   * connections is not reported back to the model as new connections.
   */
  public void init() {
    initializeGraph();
    registerGraphListeners();
  }

  private void initializeGraph() {
    mxIGraphModel graphModel = graph.getModel();

    // Batches all inserts into one model update; the early return still reaches endUpdate through
    // the finally block.
    graphModel.beginUpdate();
    try {
      Object defaultParent = graph.getDefaultParent();

      SubSystemBlock sourceSubSystem = (SubSystemBlock) model.getSourceSubSystem();
      SubSystemBlock targetSubSystem = (SubSystemBlock) model.getTargetSubSystem();

      if (sourceSubSystem == null || targetSubSystem == null)
        return;

      buildSubSystemStack(sourceSubSystem, model.getSources(), true);
      buildSubSystemStack(targetSubSystem, model.getTargets(), false);

      if (model.getConnections().size() > 0) {
        // Both stacks were just inserted, so indices 0 and 1 exist here.
        mxCell sourceParent = (mxCell) ((mxCell) graph.getDefaultParent()).getChildAt(0);
        mxCell targetParent = (mxCell) ((mxCell) graph.getDefaultParent()).getChildAt(1);

        createEdges(sourceParent, targetParent);
      }

    } finally {
      graphModel.endUpdate();
    }
  }

  private int calculateStackWidth() {
    Dimension size = view.getGraphSize();
    // A null size counts as zero width, which gives a width of (0 - 100) / 2 = -50.
    int totalWidth = size != null ? size.width : 0;

    return (totalWidth - DEFAULT_SPACE_BETWEEN_SUBSYSTEMS) / 2;
  }

  private void registerGraphListeners() {
    graph.addListener(mxEvent.CELL_CONNECTED, cellsConnectedListener);
    graph.addListener(mxEvent.CELLS_REMOVED, cellsRemovedListener);
  }

  /**
   * Uses removeListener(listener, eventName), the reverse argument order of addListener.
   */
  private void removeGraphListeners() {
    graph.removeListener(cellsConnectedListener, mxEvent.CELL_CONNECTED);
    graph.removeListener(cellsRemovedListener, mxEvent.CELLS_REMOVED);
  }

  private boolean isSubSystem(mxCell edgeTarget, mxCell edgeSource) {
    return edgeTarget.getValue() instanceof ISubSystem || edgeSource.getValue() instanceof ISubSystem;
  }

  private void buildSubSystemStack(SubSystemBlock subsystem, List<EntryDataObject<?>> data, boolean source) {
    final int width = calculateStackWidth();

    // SubSystem container style
    final String parentStyle = String
            .format("fontSize=11;fontStyle=1;startSize=%d;horizontal=true;autosize=1;foldable=0;fillColor=%s;fontColor=black;align=left;verticalAlign=top",
                    STACK_LABEL_HEIGHT, mxHtmlColor.hexString(subsystem.getColor()));
    // The source stack sits at x 0; the target stack starts one stack width plus the gap to the
    // right.
    final int x = source ? 0 : width + DEFAULT_SPACE_BETWEEN_SUBSYSTEMS;

    // SubSystem block, parent
    mxCell parentCell = (mxCell) graph
            .insertVertex(graph.getDefaultParent(), null, subsystem, x, 0, 10, 10, parentStyle);

    // The container cannot be used as an edge end, so edges attach only to its entry vertices.
    parentCell.setConnectable(false);

    // Source entries take connections on their east side and target entries on their west side, so
    // edges run across the gap between the stacks.
    final String port = source ? "east" : "west";
    final String shape = source ? "source" : "target";

    // Vertices style
    final String style = String
            .format("shape=%s;autosize=1;portConstraint=%s;align=left;fillColor=white;fontColor=black;noLabel=1;",
                    shape, port);

    for (int i = 0; i < data.size(); i++) {
      EntryDataObject<?> edo = data.get(i);

      // Each entry uses its own id as the cell id and sits below the 16-pixel label strip, one
      // 40-pixel row per index: index 2 starts at y = 16 + 2 * 40 = 96.
      graph.insertVertex(parentCell, edo.getId(), edo, 0.0, STACK_LABEL_HEIGHT + i * VERTEX_HEIGHT, width,
                         VERTEX_HEIGHT, style);
    }
  }

  private void createEdges(mxCell sourceSubSystemCell, mxCell targetSubSystemCell) {
    for (Pair<EntryDataObject<?>> connectionPair : model.getConnections()) {
      mxCell sourceCell = getCell(sourceSubSystemCell, connectionPair.getSource());
      mxCell targetCell = getCell(targetSubSystemCell, connectionPair.getTarget());
      // A null parent makes mxGraph place the edge under the default parent, not inside either
      // stack.
      graph.insertEdge(null, null, null, sourceCell, targetCell);
    }
  }

  /**
   * Linear search over the stack's children, matching the entry by equals; returns null when no
   * child holds it.
   */
  private mxCell getCell(mxCell parentCell, EntryDataObject<?> value) {
    for (int i = 0; i < parentCell.getChildCount(); i++) {
      if (parentCell.getChildAt(i).getValue().equals(value)) {
        return (mxCell) parentCell.getChildAt(i);
      }
    }
    return null;
  }

  private void clearGraph() {
    graph.clearSelection();
    Object root = graph.getDefaultParent();
    // Only the two stack containers are direct children here; their entries and the edges between
    // them are removed with them.
    Object[] subSystemCells = graph.getChildCells(root);
    graph.removeCells(subSystemCells);
  }

  /**
   * Listeners come off first so that removing the edges does not disconnect the model's
   * connections.
   */
  public void release() {
    removeGraphListeners();
    clearGraph();
  }

  mxGraph getGraph() {
    return graph;
  }

  /**
   * Test method
   */
  public static void main(String[] args) throws Exception {
    Initializer.init();
    EcolegoDefaults.install();
    EcolegoProject project = (EcolegoProject) Workspace.getWorkspace()
            .openProject(new File("C:/Users/user/Documents/food_web_part_3(1).eco"));

    Connector c = (Connector) project.getDataModel().getFinder().getById("River.River_to_Fish");

    ConnectorEditorGraphModel model = new ConnectorEditorGraphModel();
    ConnectorEditorGraphView view = new ConnectorEditorGraphView();
    ConnectorEditorGraphPresenter presenter = new ConnectorEditorGraphPresenter(view, model);

    // The model is initialised before presenter.init(), because initializeGraph reads the
    // subsystems, entries and connections from it.
    model.init(project.getDataModel(), c);
    presenter.init();
    
    GUIUtil.showPanel(view.getView());
  }
}
