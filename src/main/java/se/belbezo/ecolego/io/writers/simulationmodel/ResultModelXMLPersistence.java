/*
 * Writes a simulation model's result model as a result-model element with one output-reference
 * child per reference, in the order getAllOutputReferences returns them.
 */
package se.belbezo.ecolego.io.writers.simulationmodel;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.io.PersistenceUtil;
import se.belbezo.ecolego.simulation.model.SimulationModel;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;
import se.belbezo.facilialib.io.writers.DataObjectXMLPersistence;

public class ResultModelXMLPersistence extends DataObjectXMLPersistence<SimulationModel> {

	public ResultModelXMLPersistence(BasicXMLPersistence<SimulationModel> parent) {
		super(parent);
	}

	@Override
	public void store(SimulationModel model) {
		startTag("result-model");
		// Cleared after the opening tag so no leftover attributes reach the reference elements.
		clearAttributes();
		for (OutputReference id : model.getResultModel().getAllOutputReferences()) {
			PersistenceUtil.fullTag(this, "output-reference", id);
		}
		endTag("result-model");
	}
}
