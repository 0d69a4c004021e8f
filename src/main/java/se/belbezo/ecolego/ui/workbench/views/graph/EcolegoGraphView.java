/*
 * Graph view that lays out the labels of collapsed swimlanes as if they were plain shapes. It does
 * this by blanking the shape style for the length of the superclass label-bounds calculation. All
 * other cells use the inherited layout unchanged.
 */
package se.belbezo.ecolego.ui.workbench.views.graph;

import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxUtils;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxGraph;
import com.mxgraph.view.mxGraphView;

import java.util.Map;

public class EcolegoGraphView extends mxGraphView
{

    public EcolegoGraphView(mxGraph graph)
    {
        super(graph);
    }

    /**
     * Updates the label bounds, treating collapsed swimlanes like plain shapes.
     */
    public void updateLabelBounds(mxCellState state)
    {
        Map<String, Object> style = state.getStyle();
        String shape = mxUtils.getString(style, mxConstants.STYLE_SHAPE, "");

        // Only a swimlane that is collapsed is affected; expanded swimlanes keep their
        // header-based label placement.
        if (shape.equals(mxConstants.SHAPE_SWIMLANE) && ((mxCell) state.getCell()).isCollapsed())
        {
            try
            {
                // The style map belongs to the cell state, so the finally block must restore the
                // shape even if the superclass throws. Otherwise the cell would be drawn without
                // its swimlane shape from then on.
                style.put(mxConstants.STYLE_SHAPE, "");
                super.updateLabelBounds(state);
            }
            finally
            {
                style.put(mxConstants.STYLE_SHAPE, shape);
            }
        }
        else
        {
            super.updateLabelBounds(state);
        }

    }
}
