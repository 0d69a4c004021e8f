package se.belbezo.ecolego.ui.workbench.editors.blocks;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.CubicCurve2D;
import java.util.List;

import com.mxgraph.canvas.mxGraphics2DCanvas;
import com.mxgraph.model.mxCell;
import com.mxgraph.shape.mxConnectorShape;
import com.mxgraph.util.mxPoint;
import com.mxgraph.view.mxCellState;

import se.belbezo.ecolego.domain.model.DataObjectFactory;

/**
 * Draws a connection of the connector editor as an S-shaped curve that leaves its source sideways
 * and reaches its target sideways, in the colour of the source's type.
 */
public class CurvedSideToSide extends mxConnectorShape {

	/**
	 * The colour of the type of the cell's value, grey for a cell without a value.
	 */
	public static Color getColor(mxCell cell) {
		Object value = cell != null ? cell.getValue() : null;
		Color color = value != null ? DataObjectFactory.getDefaultColor(value.getClass()) : null;
		return color != null ? color : Color.GRAY;
	}

	@Override
	public void paintShape(mxGraphics2DCanvas canvas, mxCellState state) {
		List<mxPoint> points = state.getAbsolutePoints();
		if (points == null || points.size() < 2) {
			super.paintShape(canvas, state);
			return;
		}
		mxPoint p0 = points.get(0);
		mxPoint p1 = points.get(points.size() - 1);
		double dx = Math.max(Math.abs(p1.getX() - p0.getX()) / 2, 20 * canvas.getScale());
		double sign = p1.getX() >= p0.getX() ? 1 : -1;
		CubicCurve2D curve = new CubicCurve2D.Double(p0.getX(), p0.getY(), p0.getX() + sign * dx, p0.getY(),
				p1.getX() - sign * dx, p1.getY(), p1.getX(), p1.getY());
		Object source = ((mxCell) state.getCell()).getSource();
		Graphics2D g = canvas.getGraphics();
		g.setColor(getColor(source instanceof mxCell ? (mxCell) source : null));
		g.setStroke(new BasicStroke((float) (2 * canvas.getScale())));
		g.draw(curve);
	}
}
