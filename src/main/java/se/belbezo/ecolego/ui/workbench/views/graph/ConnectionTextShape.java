package se.belbezo.ecolego.ui.workbench.views.graph;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Map;

import com.mxgraph.canvas.mxGraphics2DCanvas;
import com.mxgraph.model.mxIGraphModel;
import com.mxgraph.shape.mxDefaultTextShape;
import com.mxgraph.util.mxConstants;
import com.mxgraph.view.mxCellState;

/**
 * Draws labels as usual, but puts a white background behind the label of a connection that has no
 * label background of its own, so that the label stays readable where it crosses lines.
 */
public class ConnectionTextShape extends mxDefaultTextShape {

	@Override
	public void paintShape(mxGraphics2DCanvas canvas, String text, mxCellState state, Map<String, Object> style) {
		mxIGraphModel model = state.getView().getGraph().getModel();
		if (model.isEdge(state.getCell()) && text != null && text.length() > 0
				&& !style.containsKey(mxConstants.STYLE_LABEL_BACKGROUNDCOLOR) && state.getLabelBounds() != null) {
			Rectangle r = state.getLabelBounds().getRectangle();
			canvas.getGraphics().setColor(Color.WHITE);
			canvas.getGraphics().fillRect(r.x, r.y, r.width, r.height);
		}
		super.paintShape(canvas, text, state, style);
	}
}
