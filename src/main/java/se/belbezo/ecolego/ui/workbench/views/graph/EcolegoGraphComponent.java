/*
 * Extends the JGraphX Swing graph component with its own shapes, canvas, interaction handlers and
 * actions. A static block registers the custom shapes. The constructor swaps in a painter-aware
 * viewport, turns on connecting, tooltips and folding, restores grid visibility from a stored
 * preference and fills the action map. Hit testing prefers non-edge cells over edges and the
 * topmost cell over those beneath it. The waypoint methods edit cloned edge geometry and write it
 * back through the model. Foreground painters added at runtime are drawn over the graph on every
 * paint.
 */
package se.belbezo.ecolego.ui.workbench.views.graph;

import com.mxgraph.canvas.mxGraphics2DCanvas;
import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.model.mxIGraphModel;
import com.mxgraph.swing.handler.mxCellHandler;
import com.mxgraph.swing.handler.mxConnectionHandler;
import com.mxgraph.swing.handler.mxElbowEdgeHandler;
import com.mxgraph.swing.handler.mxGraphHandler;
import com.mxgraph.swing.handler.mxVertexHandler;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.swing.view.mxCellEditor;
import com.mxgraph.swing.view.mxICellEditor;
import com.mxgraph.swing.view.mxInteractiveCanvas;
import com.mxgraph.util.mxPoint;
import com.mxgraph.util.mxUtils;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxEdgeStyle;
import com.mxgraph.view.mxGraph;
import com.mxgraph.view.mxGraphView;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.Painter;

import se.belbezo.ecolego.io.ImageRepository;
import se.belbezo.ecolego.presentation.model.EcolegoGraph;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.gui.component.BelbezoScrollPane;
import se.belbezo.facilialib.gui.util.AbstractStateAction;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.Resources;

public class EcolegoGraphComponent extends mxGraphComponent {

    public static final String ACTION_ZOOM_IN = "zoom-in";
    public static final String ACTION_ZOOM_OUT = "zoom-out";
    public static final String ACTION_AUTO_ZOOM = "auto-zoom";
    public static final String ACTION_ZOOM_SELECTION = "zoom-selection";
    public static final String ACTION_TOGGLE_GRID = "toggle-grid";
    public static final Object ACTION_PRINT = "print";

    /**
     * Null until the first addForegroundPainter call creates it, which is why paint checks for
     * null before iterating.
     */
    private List<Painter<? super JComponent>> painters;

    static {
        // putShape and putTextShape fill static registries, so these shapes apply to every
        // mxGraphics2DCanvas once this class has loaded, not only to this component's canvas.
        mxGraphics2DCanvas.putShape("component", new ComponentShape());
        mxGraphics2DCanvas.putShape("connection", new ConnectionShape());
        mxGraphics2DCanvas.putTextShape("default", new ConnectionTextShape());
        mxGraphics2DCanvas.putShape("swimlane", new SubSystemShape());
    }

    public EcolegoGraphComponent() {

        super(new mxGraph());

        final JViewport viewport = getViewport();

        // The existing view is moved into the BelbezoViewport before it is installed, so the graph
        // control stays shown in the scroll pane.
        final BelbezoScrollPane.BelbezoViewport painterAware = new BelbezoScrollPane.BelbezoViewport();
        painterAware.setView(viewport.getView());
        setViewport(painterAware);

        setConnectable(true);
        setToolTips(true);
        setDragEnabled(false);
        // This is the override further down, so it also writes the preference back and sets grid
        // snapping on the graph to match.
        setGridVisible(Resources.getBooleanPreference("graph.show-grid"));
        setFoldingEnabled(true);

        createActions();
    }

    private void createActions() {
        final ActionMap map = getActionMap();
        map.put(ACTION_ZOOM_IN, new ZoomInAction());
        map.put(ACTION_ZOOM_OUT, new ZoomOutAction());
        map.put(ACTION_ZOOM_SELECTION, new ZoomSelectionAction());
        map.put(ACTION_PRINT, new PrintAction());
        map.put(ACTION_TOGGLE_GRID, new ToggleGridAction());
    }

    protected mxICellEditor createCellEditor()
    {
        // Enter in a Swing text area fires the "insert-break" action; rebinding it makes Enter
        // finish editing instead of adding a newline. Passing false means the edit is not
        // cancelled, so the typed text is applied to the cell.
        return new mxCellEditor(this)
        {
            protected void configureActionMaps() {

                super.configureActionMaps();

                textArea.getActionMap().put( "insert-break", new AbstractAction() {

                    @Override
                    public void actionPerformed(ActionEvent ae) {

                        cellEditor.stopEditing(false);

                    }} );
            }
        };
    }

    public void setGraph(mxGraph value) {
        super.setGraph(value);

        // After the graph is replaced, the selection handler is built again so it works against
        // the new graph instead of the one it was created for.
        selectionCellsHandler = createSelectionCellsHandler();

    }

    protected mxConnectionHandler createConnectionHandler()
    {
        return new EcolegoConnectionHandler(this);
    }

    @Override
    public mxInteractiveCanvas createCanvas() {
        return new EcolegoGraphCanvas();
    }

    @Override
    protected mxGraphHandler createGraphHandler()
    {
        return new EcolegoGraphHandler(this);
    }

    @Override
    public mxCellHandler createHandler(mxCellState state)
    {
        if (graph.getModel().isVertex(state.getCell()))
        {
            return new mxVertexHandler(this, state);
        }
        else if (graph.getModel().isEdge(state.getCell()))
        {
            mxEdgeStyle.mxEdgeStyleFunction style = graph.getView()
                    .getEdgeStyle(state, null, null, null);

            // Loops and edges routed by the elbow, side-to-side or top-to-bottom styles get the
            // elbow handler, which handles routed bends; every other edge gets EcolegoEdgeHandler.
            if (graph.isLoop(state) || style == mxEdgeStyle.ElbowConnector
                    || style == mxEdgeStyle.SideToSide
                    || style == mxEdgeStyle.TopToBottom)
            {
                return new mxElbowEdgeHandler(this, state);
            }
            else
            {
                return new EcolegoEdgeHandler(this, state);
            }
        }
        else
        {
            return new mxCellHandler(this, state);
        }
    }

    /**
     * Needed by the canvas
     */
    public void setImageRepository(ImageRepository rep) {
        ((EcolegoGraphCanvas) getCanvas()).setImageRepository(rep);
    }

    public boolean canExportCell(Object cell) {
        // Edges are never exported, whatever super allows; the cast assumes every cell is an
        // mxCell.
        return super.canExportCell(cell) && !((mxCell) cell).isEdge();
    }

    /**
     * Searches non-edge cells first and tries edges only when that finds nothing, so a vertex
     * under the point wins over an edge crossing it. The recursive call below repeats this
     * two-pass order at every nesting level.
     */
    public Object getCellAt(int x, int y, boolean hitSwimlaneContent, Object parent) {
        Object cell = getCellAt(x, y, hitSwimlaneContent, parent, false);
        if (null == cell) {
            cell = getCellAt(x, y, hitSwimlaneContent, parent, true);
        }
        return cell;
    }

    /**
     * Children are walked from last to first, so the cell drawn last, on top, is found first. Each
     * child's own children are searched before the child itself, so a nested cell wins over its
     * container.
     */
    public Object getCellAt(int x, int y, boolean hitSwimlaneContent, Object parent, boolean edges) {
        if (parent == null) {
            parent = graph.getDefaultParent();
        }

        if (parent != null) {
            final mxPoint previousTranslate = canvas.getTranslate();
            final double previousScale = canvas.getScale();

            try {
                // For intersection tests the canvas uses the view scale with zero translation. The
                // finally block restores the earlier scale and translation even if a test throws.
                canvas.setScale(graph.getView().getScale());
                canvas.setTranslate(0, 0);

                final mxIGraphModel model = graph.getModel();
                final mxGraphView view = graph.getView();

                final Rectangle hit = new Rectangle(x, y, 1, 1);
                final int childCount = model.getChildCount(parent);

                for (int i = childCount - 1; i >= 0; i--) {
                    final Object cell = model.getChildAt(parent, i);

                    // Only cells matching the edges flag are considered in this pass.
                    if (model.isEdge(cell) == edges) {
                        final Object result = getCellAt(x, y, hitSwimlaneContent, cell);

                        if (result != null) {
                            return result;
                        } else if (graph.isCellVisible(cell)) {
                            final mxCellState state = view.getState(cell);

                            // A swimlane that is expanded matches only if hitSwimlaneContent is
                            // true, or if transparentSwimlaneContent is set and the point lies
                            // outside its content area. With transparent content, clicks on a
                            // swimlane's body fall through to whatever is beneath it.
                            if (state != null && canvas.intersects(this, hit, state) && (!graph.isSwimlane(cell) || ((mxCell) cell).isCollapsed() || hitSwimlaneContent ||
                                    (transparentSwimlaneContent && !canvas.hitSwimlaneContent(this, state, x, y)))) {
                                return cell;
                            }
                        }
                    }
                }

            } finally {
                canvas.setScale(previousScale);
                canvas.setTranslate(previousTranslate.getX(), previousTranslate.getY());
            }

        }

        return null;
    }

    public void addWaypoint(mxCell edge) {
        final mxCellState edgeState = getGraph().getView().getState(edge, true);
        // The state is created if missing, but the edge must have at least two absolute points.
        // For example, a first segment from (10,20) to (30,60) gives the midpoint (20,40).
        final mxPoint start = edgeState.getAbsolutePoints().get(0);
        final mxPoint end = edgeState.getAbsolutePoints().get(1);
        //midpoint of the first segment of the edge
        final double x = start.getX() + (end.getX() - start.getX()) / 2;
        final double y = start.getY() + (end.getY() - start.getY()) / 2;
        addWaypoint(edge, (int) x, (int) y);
    }

    public void addWaypoint(mxCell edge, int mx, int my) {

        final mxCellState edgeState = getGraph().getView().getState(edge, true);

        if (null != edgeState) {
            // Absolute point 0 is the source terminal, so segment s runs from absolute point s to
            // s+1. Inserting at index s in the control-point list, which has no terminals, puts
            // the new point between exactly those two.
            final int s = mxUtils.findNearestSegment(edgeState, mx, my);
            // The geometry is cloned rather than changed in place, so the setGeometry call below
            // gives the model a real change to record.
            final mxGeometry clone = (mxGeometry) edge.getGeometry().clone();
            final List<mxPoint> points = new ArrayList<mxPoint>();

            if (null != clone.getPoints()) {
                points.addAll(clone.getPoints());
            }

            // Adds the point on the nearest segment that is closest to the given location
            final mxPoint lineStart = edgeState.getAbsolutePoint(s);
            final mxPoint lineEnd = edgeState.getAbsolutePoint(s + 1);

            final double x1 = lineStart.getX();
            final double x2 = lineEnd.getX();
            final double y1 = lineStart.getY();
            final double y2 = lineEnd.getY();

            final Point2D point = GUIUtil.nearestPointOnLine(x1, y1, x2, y2, mx, my, true);

            final mxCellState parentState = getGraph().getView().getState(edge.getParent(), true);
            final EcolegoGraph graph = (EcolegoGraph) getGraph();

            final double scale = graph.getView().getScale();
            final mxPoint trans = graph.getView().getTranslate();
            // Converts view coordinates back to model coordinates: divide by the scale, remove the
            // translation, then subtract the parent's origin, because edge points are stored
            // relative to the parent. For example, scale 2, translate (5,0), parent origin
            // (100,50) and point (410,300) give (205-5-100, 150-0-50) = (100,100).
            mxPoint m = new mxPoint(point.getX() / scale - trans.getX() - parentState.getOrigin().getX(),
                    point.getY() / scale - trans.getY() - parentState.getOrigin().getY());

            points.add(s, m);

            clone.setPoints(points);
            getGraph().getModel().setGeometry(edge, clone);
        }

    }

    public void removeWaypoint(int x, int y) {
        final mxCell cell = (mxCell) getCellAt(x, y);
        final mxCellState state = getGraph().getView().getState(cell, true);

        if (null != state) {
            final mxCellHandler handler = createHandler(state);
            // Handle 0 is the source terminal, so subtracting 1 maps a handle to its index in the
            // control-point list. Terminal handles or a miss give an out-of-range index, and the
            // range check below then leaves the geometry untouched.
            final int index = handler.getIndexAt(x, y) - 1;

            final mxGeometry geometry = (mxGeometry) cell.getGeometry().clone();
            final List<mxPoint> currentPoints = geometry.getPoints();

            if (null != currentPoints && index >= 0 && index < currentPoints.size()) {
                final List<mxPoint> points = new ArrayList<mxPoint>(currentPoints);
                points.remove(index);
                geometry.setPoints(points);
                getGraph().getModel().setGeometry(cell, geometry);
                // The edge is reselected so its handles are rebuilt for the shortened point list.
                getGraph().setSelectionCell(cell);
            }
        }
    }

    public boolean isEdgeHandle(int x, int y) {
        mxCell cell = (mxCell) getCellAt(x, y);
        if (null != cell && cell.isEdge()) {
            if (null != cell.getGeometry().getPoints()) {
                mxCellState state = getGraph().getView().getState(cell, true);
                if (null != state) {
                    mxCellHandler handler = createHandler(state);
                    final int index = handler.getIndexAt(x, y);
                    // Any handle past the source terminal handle counts, which includes the target
                    // terminal handle. Edges with no control points always give false.
                    return index > 0;
                }
            }
        }
        return false;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        if (null != painters) {
            for (Painter<? super JComponent> painter : painters) {
                // Painters run after the graph is drawn, in the order they were added, so they
                // overlay it across the whole component size.
                painter.paint((Graphics2D) g, this, getWidth(), getHeight());
            }
        }
    }

    @Override
    public void setGridVisible(boolean enabled) {
        // Every call persists the choice, including the one made from the constructor. Grid
        // snapping on the graph is kept in step with the visible grid.
        Resources.putBooleanPreference("graph.show-grid", enabled);
        mxGraph graph = getGraph();
        graph.setGridEnabled(enabled);
        super.setGridVisible(enabled);
        repaint();
    }

    public void setCollapsedIcon(ImageIcon icon) {
        // These fields are the icons the base component draws on foldable cells.
        this.collapsedIcon = icon;
    }

    public void setExpandedIcon(ImageIcon icon) {
        this.expandedIcon = icon;
    }

    public class ZoomInAction extends AbstractAction {
        public ZoomInAction() {
            ActionRepository.decorate(this, "ZoomInAction");
        }

        public void actionPerformed(ActionEvent ae) {
            zoomIn();
        }
    }

    public class ZoomOutAction extends AbstractAction {
        public ZoomOutAction() {
            ActionRepository.decorate(this, "ZoomOutAction");
        }

        public void actionPerformed(ActionEvent ae) {
            zoomOut();
        }
    }

    public class ZoomSelectionAction extends AbstractAction {
        public ZoomSelectionAction() {
            ActionRepository.decorate(this, "RestoreZoomAction");
        }

        public void actionPerformed(ActionEvent ae) {
            // Resets the view to actual size, scale 1.
            zoomActual();
        }
    }

    public class PrintAction extends AbstractAction {

        public PrintAction() {
            ActionRepository.decorate(this, "PrintAction");
        }

        public void actionPerformed(ActionEvent e) {
            PrinterJob pj = PrinterJob.getPrinterJob();

            // Nothing is printed if the user cancels the print dialog.
            if (pj.printDialog()) {

                PageFormat pf = getPageFormat();

                // A new Paper has Java's default size, US Letter at 612 by 792 points. A 36-point
                // margin is half an inch, giving an imageable area of 540 by 720 points.
                Paper paper = new Paper();
                double margin = 36;
                paper.setImageableArea(margin, margin, paper.getWidth()
                        - margin * 2, paper.getHeight() - margin * 2);
                pf.setPaper(paper);

                pj.setPrintable(EcolegoGraphComponent.this, pf);

                try {
                    pj.print();
                } catch (PrinterException e2) {

                    // Print failures are shown to the user in a dialog with localized text, not
                    // thrown.
                    Dialogs.exception(
                            EcolegoGraphComponent.this,
                            EcolegoMessages.getString("GraphView.FailedToPrintErrorDialogTitle"),
                            EcolegoMessages.getString("GraphView.FailedToPrintErrorDialogMessage"),
                            e2
                    );
                }
            }
        }
    }

    public class ToggleGridAction extends AbstractStateAction {

        public ToggleGridAction() {
            super("ToggleGridAction");

            // The initial checked state comes from the same preference that setGridVisible writes.
            setSelected(Resources.getBooleanPreference("graph.show-grid"));
        }

        /**
         * Intentionally empty: grid changes happen only in the selected and unselected callbacks
         * below.
         */
        public void actionPerformed(ActionEvent e) {

        }

        public void actionSelected(ItemEvent e) {

            setGridVisible(true);

        }

        public void actionUnselected(ItemEvent e) {
            setGridVisible(false);

        }
    }

    /**
     * The list is created on first use. Duplicates are allowed, and nothing is repainted until the
     * next paint.
     */
    public void addForegroundPainter(Painter<? super JComponent> outputsOverlay) {
        if (null == painters) {
            painters = new ArrayList<Painter<? super JComponent>>();
        }
        painters.add(outputsOverlay);
    }

}
