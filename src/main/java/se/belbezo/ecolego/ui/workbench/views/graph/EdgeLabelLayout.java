package se.belbezo.ecolego.ui.workbench.views.graph;

import com.mxgraph.layout.mxEdgeLabelLayout;
import com.mxgraph.view.mxGraph;

/**
 * Moves connection labels apart where they overlap vertices or each other.
 */
public class EdgeLabelLayout extends mxEdgeLabelLayout {

	public EdgeLabelLayout(mxGraph graph) {
		super(graph);
	}
}
