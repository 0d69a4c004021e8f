/*
 * Checks that SingleVertexLayout, given one vertex of a graph, moves that vertex until it overlaps
 * neither of the other two.
 */
package se.belbezo.ecolego.presentation.util;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.mxgraph.model.mxGeometry;
import com.mxgraph.view.mxGraph;

public class SingleVertexLayoutTest {

	@Test
	public void movesNewVertexOffOthers() {
		mxGraph graph = new mxGraph();
		Object parent = graph.getDefaultParent();
		graph.getModel().beginUpdate();
		Object a = graph.insertVertex(parent, null, "a", 20, 20, 80, 40);
		Object b = graph.insertVertex(parent, null, "b", 140, 20, 80, 40);
		// c starts at 30,30 with size 80x40, so it spans x 30..110 and y 30..70. It overlaps a (x
		// 20..100, y 20..60) but not b (x 140..220), so the layout must move it off a without
		// landing on b.
		Object c = graph.insertVertex(parent, null, "c", 30, 30, 80, 40);
		graph.getModel().endUpdate();

		// Only c is passed to the layout, so a and b keep their places and serve as obstacles.
		new SingleVertexLayout(graph).execute(parent, c);

		mxGeometry gc = graph.getModel().getGeometry(c);
		assertFalse(gc.getRectangle().intersects(graph.getModel().getGeometry(a).getRectangle()));
		assertFalse(gc.getRectangle().intersects(graph.getModel().getGeometry(b).getRectangle()));
	}
}
