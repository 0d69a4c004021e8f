/*
 * Finds a free grid position for one vertex by testing candidates with overlaps, then writes the
 * found geometry back through the model in a single update.
 */
package se.belbezo.ecolego.presentation.util;

import com.mxgraph.layout.mxGraphLayout;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.model.mxIGraphModel;
import com.mxgraph.view.mxGraph;

/**
 * Places one new vertex where it overlaps no other vertex of its parent: positions are tried row
 * by row on a grid, starting at the vertex' own position.
 */
public class SingleVertexLayout extends mxGraphLayout {
	private static final double SPACING = 20;

	public SingleVertexLayout(mxGraph graph) {
		super(graph);
	}

	@Override
	public void execute(Object parent) {
		// a single vertex is placed with execute(parent, vertex)
	}

	public void execute(Object parent, Object vertex) {
		mxIGraphModel model = graph.getModel();
		mxGeometry geometry = model.getGeometry(vertex);
		if (geometry == null) {
			return;
		}
		// Works on a copy so the search leaves the model's stored geometry alone until
		// setGeometry.
		geometry = (mxGeometry) geometry.clone();
		double x0 = Math.max(geometry.getX(), SPACING);
		double y0 = Math.max(geometry.getY(), SPACING);
		double step = Math.max(geometry.getWidth(), geometry.getHeight()) + SPACING;
		// Example: a 40 by 20 vertex at (5, 30) starts at (20, 30) with step 60, tries x up to
		// 620, then wraps to x = 20, y = 90.
		double maxX = x0 + 10 * step;
		geometry.setX(x0);
		geometry.setY(y0);
		while (overlaps(parent, vertex, geometry)) {
			double x = geometry.getX() + step;
			if (x > maxX) {
				x = SPACING;
				geometry.setY(geometry.getY() + step);
			}
			geometry.setX(x);
		}
		model.beginUpdate();
		try {
			model.setGeometry(vertex, geometry);
		} finally {
			model.endUpdate();
		}
	}

	private boolean overlaps(Object parent, Object vertex, mxGeometry geometry) {
		mxIGraphModel model = graph.getModel();
		int n = model.getChildCount(parent);
		for (int i = 0; i < n; i++) {
			Object child = model.getChildAt(parent, i);
			if (child != vertex && model.isVertex(child)) {
				mxGeometry g = model.getGeometry(child);
				// Boxes count as overlapping unless they are at least SPACING apart on some axis;
				// e.g. another vertex at x 0 with width 40 blocks a candidate at x 50, since 50 <
				// 60.
				if (g != null && g.getX() < geometry.getX() + geometry.getWidth() + SPACING
						&& geometry.getX() < g.getX() + g.getWidth() + SPACING
						&& g.getY() < geometry.getY() + geometry.getHeight() + SPACING
						&& geometry.getY() < g.getY() + g.getHeight() + SPACING) {
					return true;
				}
			}
		}
		return false;
	}
}
