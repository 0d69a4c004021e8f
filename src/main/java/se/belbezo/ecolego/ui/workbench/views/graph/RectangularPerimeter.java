package se.belbezo.ecolego.ui.workbench.views.graph;

import com.mxgraph.util.mxPoint;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxPerimeter;

/**
 * Connections end on the border of a block's bounding rectangle, on the line toward the next point
 * of the connection.
 */
public class RectangularPerimeter implements mxPerimeter.mxPerimeterFunction {

	@Override
	public mxPoint apply(mxRectangle bounds, mxCellState vertex, mxPoint next, boolean orthogonal) {
		return mxPerimeter.RectanglePerimeter.apply(bounds, vertex, next, orthogonal);
	}
}
