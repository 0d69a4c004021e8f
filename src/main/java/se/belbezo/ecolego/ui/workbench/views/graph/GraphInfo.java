/*
 * Holds a target sub-system cell together with a position, built either from a point or from two
 * coordinates; both values are stored as given.
 */
package se.belbezo.ecolego.ui.workbench.views.graph;

import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxPoint;

public class GraphInfo
{
    mxCell    targetSubSystem;
    mxPoint   targetPosition;

    public GraphInfo(mxCell targetSubSystem, double x, double y)
    {
        // Wraps the coordinates in a new mxPoint and delegates to the point constructor.
        this(targetSubSystem, new mxPoint(x, y));
    }

    public GraphInfo(mxCell targetSubSystem, mxPoint currentMousePosition)
    {
        this.targetSubSystem = targetSubSystem;
        // The point is stored by reference, so later changes to it show through getTargetPosition.
        this.targetPosition = currentMousePosition;
    }

    public mxCell getTargetSubSystem()
    {
        return targetSubSystem;
    }

    public mxPoint getTargetPosition()
    {
        return targetPosition;
    }
}
