/*
 * Generates the _Inputs class, with one public static double array for each parameter processing
 * block. The array's rank follows that parameter's scenario dimension. Extra imports bring in the
 * ODE exception and event types and the map classes.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import java.util.Set;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.simulation.model.SimulationPreconditions;

public class ParameterInputClassWriter extends ClassWriter {
	@Override
	public String getClassName() {
		return "_Inputs";
	}

	@Override
	public void writeImports() {
		super.writeImports();
		println("import se.belbezo.math.ode.StateErrorException;");
		println("import se.belbezo.math.ode.IEvent;");
		println("import java.util.Map;");
		println("import java.util.HashMap;");
	}

	@Override
	public void writeVariables() {
		SimulationPreconditions preconditions = getPreconditions();
		Set<EcolegoParameter> inputs = preconditions.getParameterProcessingBlocks();
		for (EntryDataObject<?> input : inputs) {
			String name = getName(input);
			int dimension = input.getDimensionForScenario();
			// The size argument is an array of "dimension" zeros, so only its length carries
			// information here.
			writeArrayVariable(name, "double", "public static", true, false, new int[dimension]);
		}
	}
}
