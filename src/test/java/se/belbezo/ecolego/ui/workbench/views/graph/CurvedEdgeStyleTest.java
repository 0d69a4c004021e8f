/*
 * Checks that a curved edge's waypoint keeps its place along a vertical edge when the target
 * moves. The cell states start at the origin with no size, and only the target's y is set, to 200.
 */
package se.belbezo.ecolego.ui.workbench.views.graph;

import static org.junit.Assert.assertEquals;

import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxPoint;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxGraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class CurvedEdgeStyleTest {

	@Test
	public void waypointFollowsMovedEndOfVerticalEdge() {
		mxGraph graph = new mxGraph();
		Object parent = graph.getDefaultParent();
		mxCell a = (mxCell) graph.insertVertex(parent, null, "a", 0, 0, 10, 10);
		mxCell b = (mxCell) graph.insertVertex(parent, null, "b", 0, 100, 10, 10);
		mxCell edge = (mxCell) graph.insertEdge(parent, null, "e", a, b);
		mxCellState source = new mxCellState(graph.getView(), a, null);
		mxCellState target = new mxCellState(graph.getView(), b, null);
		target.setY(200); // b moved down, straight below a

		List<mxPoint> result = new ArrayList<mxPoint>();
		new CurvedEdgeStyle().apply(new mxCellState(graph.getView(), edge, null), source, target,
				Collections.singletonList(new mxPoint(20, 50)), result);

		// b's geometry puts it at y 100, so the waypoint at y 50 sat halfway between the ends.
		// Halfway to 200 is the expected y of 100, and x stays 20.
		assertEquals(20, result.get(0).getX(), 1e-9);
		assertEquals(100, result.get(0).getY(), 1e-9);
	}
}
