/*
 * Maps the simulation-context, result-model and parameter-optimization element names to the
 * handlers that read those sections into a SimulationModel.
 */
package se.belbezo.ecolego.io.readers.simulationmodel;

import se.belbezo.ecolego.simulation.model.SimulationModel;
import se.belbezo.facilialib.io.readers.BasicXMLFilter;

public class SimulationModelXMLFilter extends
		BasicXMLFilter<SimulationModel> {

	protected void installDefaultHandlers() {

		registerHandler("simulation-context",
				new SimulationContextXMLHandler());
		registerHandler("result-model", new ResultModelXMLHandler());
		registerHandler("parameter-optimization",
				new ParameterOptimizationModelXMLHandler());
	}
}
