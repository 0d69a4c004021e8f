/*
 * Builds two subsystems A and B with two expressions each, an output on A, an input on B, and a
 * connector c linking A.a1 to B.b1 and A.a2 to B.b2. The graph model and presenter are initialised
 * from that connector. The presenter's graph must show one edge per link, and removing both edges
 * at once must leave the connector with no model connections.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.mxgraph.view.mxGraph;

import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.util.TestUtil;

/**
 * Deleting several edges at once in the connector editor disconnects every one of them.
 */
public class ConnectorEditorGraphPresenterTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@Test
	public void removingTwoEdgesDisconnectsBoth() {
		DataModel model = new EcolegoProject("Connect").getDataModel();
		TestUtil.createSubSystem(model, null, "A");
		TestUtil.createSubSystem(model, null, "B");
		for (String name : new String[] { "a1", "a2" })
			TestUtil.createScalarExpression(model, "A", name);
		for (String name : new String[] { "b1", "b2" })
			TestUtil.createScalarExpression(model, "B", name);
		TestUtil.createModelOutput(model, "A", "out", "a1", "a2");
		TestUtil.createModelInput(model, "B", "in", "b1", "b2");
		// Each string pair after the input name is one link, from a member of A's output to a
		// member of B's input.
		Connector connector = TestUtil.createConnector(model, "c", "A.out", "B.in",
				new String[] { "A.a1", "B.b1" }, new String[] { "A.a2", "B.b2" });

		ConnectorEditorGraphModel graphModel = new ConnectorEditorGraphModel();
		graphModel.init(model, connector);
		ConnectorEditorGraphPresenter presenter = new ConnectorEditorGraphPresenter(new ConnectorEditorGraphView(), graphModel);
		presenter.init();
		mxGraph graph = presenter.getGraph();
		// getChildEdges returns only edges under the default parent, so the vertices are not
		// counted.
		Object[] edges = graph.getChildEdges(graph.getDefaultParent());
		assertEquals(2, edges.length);

		// Both edges are removed in a single call, which is the case being tested.
		graph.removeCells(edges);
		assertEquals(0, connector.getModelConnections().size());
	}
}
