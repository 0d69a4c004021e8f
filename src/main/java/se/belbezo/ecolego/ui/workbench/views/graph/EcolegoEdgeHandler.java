/*
 * Handles the handles of a selected edge. A shift+left press on an enabled handle removes the
 * waypoint there through EcolegoGraphComponent.removeWaypoint. It then consumes both that press
 * and the matching release, so the superclass does not begin a handle drag. Holding shift over a
 * non-label handle shows REMOVE_CURSOR.
 */
package se.belbezo.ecolego.ui.workbench.views.graph;

import com.mxgraph.swing.handler.mxEdgeHandler;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.view.mxCellState;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import se.belbezo.facilialib.resources.Resources;

/**
 * A Handler which is used for moving and removing waypoints.
 */
public class EcolegoEdgeHandler extends mxEdgeHandler
{
    /**
     * Cursor shown when shift is held over a waypoint, for removing it.
     */
    public static Cursor REMOVE_CURSOR;

    /**
     * Set by a press that removed a waypoint and cleared by the next release, so exactly one
     * release event is consumed.
     */
    private boolean shouldConsumeMouseReleased;

    /**
     * If the image cannot be loaded or the cursor cannot be created, a crosshair is used instead,
     * so REMOVE_CURSOR is never null after class initialisation.
     */
    static
    {
        try
        {
            Image img = Resources.getImage("se/belbezo/ecolego/resources/images/misc/RemoveCursor32.png");
            // The point (12, 5) is the click hotspot in image pixels.
            REMOVE_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(12, 5), "Remove");
        }
        catch (Exception e)
        {
            Resources.log("Remove cursor", e);
            REMOVE_CURSOR = new Cursor(Cursor.CROSSHAIR_CURSOR);
        }
    }

    public EcolegoEdgeHandler(mxGraphComponent graphComponent, mxCellState state)
    {
        super(graphComponent, state);
    }

    protected Cursor getCursor(MouseEvent e, int index)
    {
        // The label handle keeps the default cursor even with shift held, since labels are not
        // waypoints.
        if (!isLabel(index) && e.isShiftDown())
        {
            return REMOVE_CURSOR;
        }
        else
        {
            return super.getCursor(e, index);
        }
    }

    public void mousePressed(MouseEvent e)
    {
        if (e.isShiftDown() && SwingUtilities.isLeftMouseButton(e) && !e.isConsumed())
        {
            // A negative index means no handle lies under the pointer.
            int handleIndex = getIndexAt(e.getX(), e.getY());

            if (!isIgnoredEvent(e) && (handleIndex >= 0) && isHandleEnabled(handleIndex))
            {
                // Cancels any in-place label edit before the edge geometry changes.
                graphComponent.stopEditing(true);
                shouldConsumeMouseReleased = true;
                ((EcolegoGraphComponent) graphComponent).removeWaypoint(e.getX(), e.getY());
                e.consume();
            }
        }

        if (!e.isConsumed())
        {
            // Presses consumed above, or by earlier listeners, never reach the superclass.
            super.mousePressed(e);
        }
    }

    public void mouseReleased(MouseEvent e)
    {
        if (shouldConsumeMouseReleased)
        {
            shouldConsumeMouseReleased = false;
            e.consume();
        }
        // The superclass still receives the release, but sees it as consumed.
        super.mouseReleased(e);
    }

}
