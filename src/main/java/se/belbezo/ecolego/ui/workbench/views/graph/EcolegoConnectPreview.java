/*
 * Picks the preview edge style when the user starts dragging a new connection from a cell. The
 * edgeStyle passed in is always replaced: subsystems get a Connector style, compartments and
 * source/sinks a Transfer style, and anything else an Influence style. Each style comes from
 * StyleManager configured on a throwaway domain object named "Test".
 */
package se.belbezo.ecolego.ui.workbench.views.graph;

import com.mxgraph.swing.handler.mxConnectPreview;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.view.mxCellState;

import java.awt.event.MouseEvent;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.Influence;
import se.belbezo.ecolego.domain.SourceSink;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.presentation.model.EcolegoGraph;
import se.belbezo.ecolego.presentation.model.StyleManager;
import se.belbezo.facilialib.domain.common.ISubSystem;

public class EcolegoConnectPreview extends mxConnectPreview {

	public EcolegoConnectPreview(mxGraphComponent graphComponent) {
		super(graphComponent);
	}

	@Override
	public void start(MouseEvent e, mxCellState startState,
			String edgeStyle) {

		EcolegoGraph graph = (EcolegoGraph) graphComponent.getGraph();
		Object value = graph.getObject(startState.getCell());
		// ISubSystem is tested first, so it wins for an object that is also a Compartment or
		// SourceSink.
		if (value instanceof ISubSystem) {
			edgeStyle = StyleManager.configureStyle(new Connector("Test"));
		} else if (value instanceof Compartment || value instanceof SourceSink) {
			edgeStyle = StyleManager.configureStyle(new Transfer("Test"));
		} else {

			edgeStyle = StyleManager.configureStyle(new Influence("Test"));
		}
		super.start(e, startState, edgeStyle);
	}
}
