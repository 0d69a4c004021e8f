/*
 * Describes the statistical function max, declaring two Double parameters.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * max: Largest of the arguments.
 */
public class MaxMetadata extends FunctionMetadata {

	public MaxMetadata() {
		// Only a and b are declared, both labeled Number; e.g. max(2, 5) = 5.
		super("max", "max", EFunctionType.STATISTICAL, "Largest of the arguments.",
				new FunctionParameterMetadata<Double>("a", "a", Double.class, "Number"),
				new FunctionParameterMetadata<Double>("b", "b", Double.class, "Number"));
	}
}
