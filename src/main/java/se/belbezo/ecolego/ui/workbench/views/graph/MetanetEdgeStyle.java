/*
 * Edge style that gives each edge two control points between the centres of its source and target,
 * moved sideways in 5-pixel steps so that edges between the same pair of cells fan out. It scans
 * the source cell's edges to find this edge's rank among edges going to the same target. It also
 * notes whether an edge from that target was seen. The rank sets the size of the sideways offset,
 * and its parity, together with that note, sets the direction. Nothing is added when either end is
 * missing.
 */
package se.belbezo.ecolego.ui.workbench.views.graph;

import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxPoint;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxEdgeStyle;

import java.util.List;

/**
 * Apply bend points such that we see a little distance between edges that have similar source and target.
 */
public class MetanetEdgeStyle implements mxEdgeStyle.mxEdgeStyleFunction
{
    public void apply(mxCellState state, mxCellState source, mxCellState target, List<mxPoint> points, List<mxPoint> result)
    {
        state.getView();

        if (source != null && target != null)
        {
            int nbrEdgeSameSourceTarget = 0;
            int indexOfCurrentEdge = 0;
            // determine where the current edge is in a loop on source edges starting at 1
            int numberOfEdgeOnSource = ((mxCell) source.getCell()).getEdgeCount();
            int j = 1;
            boolean previousEdgeSameDirection = true;
            // The loop starts at index 1, and j is incremented before any test, so the edge at
            // index i gets rank i + 1.
            for (int i = 1; i < numberOfEdgeOnSource; i++)
            {
                mxCell tempEdge = (mxCell) ((mxCell) source.getCell()).getEdgeAt(i);
                j++;
                // An edge ending at the same target: if it is this edge, its rank is kept and the
                // scan stops.
                if (tempEdge.getTarget().getId() == ((mxCell) target.getCell()).getId())
                {
                    if (((mxCell) state.getCell()).getId() == tempEdge.getId())
                    {
                        indexOfCurrentEdge = j;
                        break;
                    }
                    else
                    {
                        previousEdgeSameDirection = true;
                    }
                }
                // An edge coming back from the target marks a reverse-direction neighbour. A later
                // same-target edge sets the flag back to true.
                if (tempEdge.getSource().getId() == ((mxCell) target.getCell()).getId())
                {
                    previousEdgeSameDirection = false;
                }

            }

            double x0 = source.getCenterX();
            double xe = target.getCenterX();
            double y0 = source.getCenterY();
            double ye = target.getCenterY();
            double middleX = (x0 + xe) / 2;
            double middleY = (y0 + ye) / 2;
            double hypo = Math.sqrt((xe - x0) * (xe - x0) + (ye - y0) * (ye - y0));
            // Gives the acute angle between the centre line and the horizontal, in the range 0 to
            // π/2; the quadrant adjustment below extends it to the full circle.
            double angle = Math.acos(Math.abs(x0 - xe) / hypo);
            int factor = 0;
            // The rank becomes an alternating offset: rank 2 gives -1, 3 gives 1, 4 gives -2, 5
            // gives 2, and ranks 0 and 1 give 0.
            if (indexOfCurrentEdge > 1)
            {
                factor = (int) Math.floor((indexOfCurrentEdge / 2.0f));
                if (indexOfCurrentEdge % 2 == 0)
                {
                    factor *= -1;
                }
            }
            if (indexOfCurrentEdge % 2 == 1 && !previousEdgeSameDirection)
            {
                // With a reverse-direction neighbour, odd ranks flip sides: rank 3 becomes -1.
                factor *= -1;
            }

            // Turns the acute angle into the direction from source to target in screen
            // coordinates. If the target lies left and above, π is added. If it lies left and
            // below or level, the result is π minus the angle. If it lies right and above or
            // level, the result is 2π minus the angle. Otherwise the angle is unchanged.
            if (x0 > xe)
            {

                if (y0 > ye)
                {
                    angle += Math.PI;
                }
                else
                {
                    angle = Math.PI - angle;
                }
            }
            else if (!(y0 < ye))
            {
                angle = 2 * Math.PI - angle;
            }
            // Five pixels per offset step, not multiplied by the view scale.
            double offSetHeight = factor * 5;

            // The points sit one third of the distance before and after the midpoint, which is one
            // sixth and five sixths along the line, shifted perpendicularly. Example: source
            // (0,0), target (30,40), factor -1. This gives a midpoint of (15,20), cos 0.6, sin 0.8
            // and an offset of -5, so the points are (9, 3.67) and (29, 30.33).
            double arcTopLeftX = -hypo / 3.0 * Math.cos(angle) - offSetHeight * Math.sin(angle);
            double arcTopLeftY = -hypo / 3.0 * Math.sin(angle) + offSetHeight * Math.cos(angle);

            double arcTopRightX = hypo / 3.0 * Math.cos(angle) - offSetHeight * Math.sin(angle);
            double arcTopRightY = hypo / 3.0 * Math.sin(angle) + offSetHeight * Math.cos(angle);

            mxPoint arcTopRight = new mxPoint(middleX + arcTopRightX, middleY + arcTopRightY);
            mxPoint arcTopLeft = new mxPoint(middleX + arcTopLeftX, middleY + arcTopLeftY);
            // The source-side point is added first, so the edge passes through the points in order
            // from source to target.
            result.add(arcTopLeft);
            result.add(arcTopRight);
        }

    }

}
