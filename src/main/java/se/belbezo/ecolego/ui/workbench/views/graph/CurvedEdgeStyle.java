/*
 * Edge style that gives each edge exactly one control point: the first existing waypoint, moved in
 * proportion when its terminals have moved, or else the midpoint of the terminal centers.
 */
package se.belbezo.ecolego.ui.workbench.views.graph;

import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxPoint;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxEdgeStyle;

import java.awt.Point;
import java.util.List;

public class CurvedEdgeStyle implements mxEdgeStyle.mxEdgeStyleFunction {

    /**
     * Style key naming this function.
     */
    public static final String KEY = "curvedEdge";

    public void apply(mxCellState state, mxCellState source, mxCellState target, List<mxPoint> points,
            List<mxPoint> result) {

        // Creates a new point at the average coordinate of the source
        // and target points if the user hasn't added any waypoints by
        // dragging any existing edge

        mxPoint pt = (points == null || points.size() <= 0) ? null : points
                .get(0);

        // Without both terminals nothing is added and the result list stays empty.
        if (source != null && target != null) {
            if (pt != null) {
                Point sourceNewPos = source.getPoint();
                Point targetNewPos = target.getPoint();

                // Old positions are the geometry points of the cell's source and target cells; new
                // ones are the current cell-state points.
                Point sourceOldPos = ((mxCell) state.getCell()).getSource()
                        .getGeometry().getPoint();
                Point targetOldPos = ((mxCell) state.getCell()).getTarget()
                        .getGeometry().getPoint();

                if (sourceNewPos.equals(sourceOldPos)
                        && targetNewPos.equals(targetOldPos)) {
                    // Neither terminal moved, so the waypoint is kept exactly as it is.
                    result.add(pt);
                } else {
                    double oldDx = sourceOldPos.x - targetOldPos.x;
                    double oldDy = sourceOldPos.y - targetOldPos.y;
                    double newDx = sourceNewPos.x - targetNewPos.x;
                    double newDy = sourceNewPos.y - targetNewPos.y;

                    double oldPointDx = sourceOldPos.x - pt.getX();
                    double oldPointDy = sourceOldPos.y - pt
                            .getY();

                    // Each axis scales the waypoint's offset from the source by new over old
                    // terminal separation; a zero old separation keeps the offset to avoid
                    // dividing by zero. Old source x=0, target x=100, waypoint x=50 with the
                    // target moved to 200 gives newPointDx = -50 * -200 / -100 = -100, so x = 100,
                    // still halfway.
                    double newPointDx = (oldDx == 0) ? oldPointDx : oldPointDx * newDx / oldDx;
                    double newPointDy = (oldDy == 0) ? oldPointDy : oldPointDy * newDy / oldDy;

                    double newPointX = sourceNewPos.getX() - newPointDx;
                    double newPointY = sourceNewPos.getY() - newPointDy;

                    // Scales the waypoint along with the moved end points
                    result.add(new mxPoint(newPointX,
                            newPointY));

                }
            } else {
                double x = (target.getCenterX() + source.getCenterX()) / 2;
                double y = (target.getCenterY() + source.getCenterY()) / 2;
                mxPoint point = new mxPoint(x, y);
                result.add(point);

            }



        }

    }
}
