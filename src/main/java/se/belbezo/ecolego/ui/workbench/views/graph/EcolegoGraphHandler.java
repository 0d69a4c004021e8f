/*
 * Main mouse handler for moving cells and dropping them into containers. The constructor disables
 * cloning and removal from the parent. A shift+left press on an edge adds a waypoint through
 * EcolegoGraphComponent.addWaypoint, and the press still goes on to the superclass. The custom
 * drop marker asks the graph for a drop target and refuses it when the target is one of the moved
 * cells or lies inside one of them. During a local drag, it also refuses the parent the first
 * moved cell already has.
 */
package se.belbezo.ecolego.ui.workbench.views.graph;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxIGraphModel;
import com.mxgraph.swing.handler.mxCellMarker;
import com.mxgraph.swing.handler.mxGraphHandler;
import com.mxgraph.swing.handler.mxGraphTransferHandler;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxUtils;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxGraph;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import se.belbezo.facilialib.resources.Resources;

/**
 * A handler for panning and moving cells, adding cells to groups etc. Acts as the default handler if the graph is enabled.
 */
public class EcolegoGraphHandler extends mxGraphHandler
{
    /**
     * Cursor shown when shift is held over an edge, for adding a waypoint.
     */
    public static Cursor ADD_CURSOR;

    /**
     * Falls back to a crosshair if the image or the custom cursor cannot be created, so ADD_CURSOR
     * is never null after class initialisation.
     */
    static
    {
        try
        {
            Image img = Resources.getImage("se/belbezo/ecolego/resources/images/misc/AddCursor32.png");
            ADD_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(12, 5), "Add");
        }
        catch (Exception e)
        {
            Resources.log("Add cursor", e);
            ADD_CURSOR = new Cursor(Cursor.CROSSHAIR_CURSOR);
        }
    }

    /**
     * Constructor for EcolegoGraphHandler. Disables cloning and removing cells from their parent.
     */
    public EcolegoGraphHandler(mxGraphComponent graphComponent)
    {
        super(graphComponent);
        setCloneEnabled(false);
        setRemoveCellsFromParent(false);
    }

    protected boolean shouldRemoveCellFromParent(Object parent, Object[] cells, MouseEvent e)
    {
        // Always false, so dragging never detaches cells from their parent, whatever the event or
        // the inherited setting.
        return false;
    }

    /**
     * Returns the add cursor when shift is held over an edge.
     */
    protected Cursor getCursor(MouseEvent e)
    {
        if (e.isShiftDown())
        {
            // The false argument keeps clicks inside a swimlane's content area from hitting the
            // swimlane itself.
            mxCell cell = (mxCell) graphComponent.getCellAt(e.getX(), e.getY(), false);

            if (cell != null && cell.isEdge())
            {
                return ADD_CURSOR;
            }
        }

        return super.getCursor(e);
    }

    /**
     * Creates an extended marker for drop targets.
     */
    protected mxCellMarker createMarker()
    {
        mxCellMarker marker = new mxCellMarker(graphComponent, Color.BLUE)
        {
            private static final long serialVersionUID = -8451338653189373347L;

            public boolean isEnabled()
            {
                // The marker is active only while the graph allows dropping.
                return graphComponent.getGraph().isDropEnabled();
            }

            /**
             * Hit-tests collapsed swimlanes like plain shapes.
             */
            protected boolean intersects(mxCellState state, MouseEvent e)
            {
                Map<String, Object> style = state.getStyle();
                String shape = mxUtils.getString(style, mxConstants.STYLE_SHAPE, "");

                if (shape.equals(mxConstants.SHAPE_SWIMLANE) && ((mxCell) state.getCell()).isCollapsed())
                {
                    try
                    {
                        // Blanking the shape makes the superclass skip its swimlane-specific test
                        // for collapsed swimlanes. The finally block restores the shared style map
                        // even if the call throws.
                        style.put(mxConstants.STYLE_SHAPE, "");
                        return super.intersects(state, e);
                    }
                    finally
                    {
                        style.put(mxConstants.STYLE_SHAPE, shape);
                    }
                }

                return super.intersects(state, e);
            }

            public Object getCell(MouseEvent e)
            {
                mxIGraphModel model = graphComponent.getGraph().getModel();
                TransferHandler th = graphComponent.getTransferHandler();
                // A drag is local only when the component's transfer handler is an
                // mxGraphTransferHandler that reports a local drag.
                boolean isLocal = (Object) th instanceof mxGraphTransferHandler && ((mxGraphTransferHandler) (Object) th).isLocalDrag();
                mxGraph graph = graphComponent.getGraph();
                Object cell = super.getCell(e);
                // A local drag moves the current selection; otherwise the handler's dragCells are
                // used.
                Object[] cells = (isLocal) ? graph.getSelectionCells() : dragCells;

                // The graph chooses the final target from the moving cells, the drop point and the
                // hit cell; the result may differ from the hit cell.
                cell = graph.getDropTarget(cells, e.getPoint(), cell);

                // A cell cannot be dropped into itself or into one of its descendants
                Object parent = cell;

                // Walks from the target up through its ancestors. Example: dragging group G while
                // hovering over child C of G checks C, then G. G is among the moved cells, so the
                // result is null.
                while (parent != null)
                {
                    if (mxUtils.contains(cells, parent))
                    {
                        return null;
                    }

                    parent = model.getParent(parent);
                }

                // The constructor disables cloning, so this stays false unless cloning is enabled
                // again later.
                boolean clone = graphComponent.isCloneEvent(e) && cloneEnabled;

                // Dropping cells back into the parent they already have would not move them, so no
                // target is marked. Only the first cell's parent is compared.
                if (isLocal && cell != null && cells.length > 0 && !clone && graph.getModel().getParent(cells[0]) == cell)
                {
                    cell = null;
                }

                return cell;
            }
        };

        // Lets the body of a swimlane, not just its title, become a drop target.
        marker.setSwimlaneContentEnabled(true);

        return marker;
    }

    public void mousePressed(MouseEvent e)
    {
        // Force-marquee events are excluded so that a shift+marquee gesture does not also add a
        // waypoint.
        if (e.isShiftDown() && SwingUtilities.isLeftMouseButton(e) && graphComponent.isEnabled() && isEnabled() && !e.isConsumed() && !graphComponent.isForceMarqueeEvent(e))
        {
            mxCell cell = (mxCell) graphComponent.getCellAt(e.getX(), e.getY(), false);

            if (cell != null)
            {
                // Shift presses on vertices add nothing and fall through to the normal press
                // handling.
                if (cell.isEdge())
                {
                    ((EcolegoGraphComponent) graphComponent).addWaypoint(cell, e.getX(), e.getY());
                }
            }
        }
        // The press is not consumed, so the superclass also handles it after a waypoint has been
        // added.
        super.mousePressed(e);
    }
}
