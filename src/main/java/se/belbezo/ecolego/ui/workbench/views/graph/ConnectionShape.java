/*
 * Draws an edge with the standard connector painting, then the edge object's icons 16 pixels above
 * the top-left of its label bounds, or of its bounding box when it has no label bounds.
 */
package se.belbezo.ecolego.ui.workbench.views.graph;

import com.mxgraph.canvas.mxGraphics2DCanvas;
import com.mxgraph.model.mxCell;
import com.mxgraph.shape.mxConnectorShape;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.view.mxCellState;

import java.awt.Graphics2D;
import java.awt.Shape;

import se.belbezo.ecolego.presentation.model.EcolegoGraph;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.facilialib.domain.common.IDataObject;

public class ConnectionShape extends mxConnectorShape {

	private Shape path;

	// Paints the connector, then the object's icons above its label
	@Override
	public void paintShape(mxGraphics2DCanvas canvas, mxCellState state) {
		super.paintShape(canvas, state);

		Graphics2D g = canvas.getGraphics();

		mxCell cell = (mxCell) state.getCell();
		EcolegoGraph graph = (EcolegoGraph) state.getView().getGraph();
		IDataObject so = graph.getObject(cell);

		mxRectangle r = state.getLabelBounds();
		if (r == null) {
			r = state.getBoundingBox();
		}
		// With neither box available no icons are drawn.
		if (r != null) {
			int x = (int) r.getX();
			int y = (int) r.getY() - 16;

			GUIUtil.drawIcons(so, g, x, y);
		}
	}
}
