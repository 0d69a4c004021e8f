/*
 * Writes the simulation-model root element and fills it through handlers looked up by tag name:
 * first the simulation contexts, then the parameter optimization settings.
 */
package se.belbezo.ecolego.io.writers.simulationmodel;

import java.io.Writer;

import se.belbezo.ecolego.simulation.model.SimulationModel;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;

/**
 * Manages the XML serialization of the SimulationModel domain object into XML.
 * 
 */
public class SimulationModelXMLPersistence extends BasicXMLPersistence<SimulationModel> {

	SimulationContextXMLPersistence contextPersistence;
	ResultModelXMLPersistence resultPersistence;

	public SimulationModelXMLPersistence(Writer writer) {
		super(writer);
	}

	/**
	 * The registration keys are the same strings store passes to getHandler, so a key has to
	 * change in both places at once.
	 */
	protected void installDefaultHandlers() {
		register("simulation-context", new SimulationContextXMLPersistence(this));
		register("parameter-optimization", new ParameterOptimizationXMLPersistence(this));
	}

	@Override
	public void store(SimulationModel model) {
		startTag("simulation-model");

		getHandler("simulation-context").store(model);
		getHandler("parameter-optimization").store(model);

		endTag("simulation-model");
	}
}
