/*
 * Makes every transport begin, transport end, compartment and source-sink block of the selected
 * project visible in its graph. Each block type is fetched from the data model's finder and passed
 * to the graph one block at a time.
 */
package se.belbezo.forfun.util;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.SourceSink;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportEnd;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.presentation.model.EcolegoGraph;
import se.belbezo.ecolego.scripts.AbstractEcolegoScript;

public class SetVisibleInGraphScript extends AbstractEcolegoScript {

	@Override
	public void launch() throws Exception {
		EcolegoProject project = getSelectedProject();
		// Validation is switched off while the graph is updated and switched on again after all
		// four loops.
		project.getDataModel().setValidationEnabled(false);
		EcolegoGraph graph = project.getPresentationModel().getGraphModel();
		// The four block types are handled in separate loops because the finder returns blocks one
		// type at a time.
		for (IBlock block : project.getDataModel().getFinder().getByType(TransportBegin.class)) {
			graph.setVisible(block, true);
		}
		for (IBlock block : project.getDataModel().getFinder().getByType(TransportEnd.class)) {
			graph.setVisible(block, true);
		}
		for (IBlock block : project.getDataModel().getFinder().getByType(Compartment.class)) {
			graph.setVisible(block, true);
		}
		for (IBlock block : project.getDataModel().getFinder().getByType(SourceSink.class)) {
			graph.setVisible(block, true);
		}
		project.getDataModel().setValidationEnabled(true);
	}

}
