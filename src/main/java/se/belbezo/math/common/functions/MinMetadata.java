/*
 * Describes the statistical function min, declaring two Double parameters.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * min: Smallest of the arguments.
 */
public class MinMetadata extends FunctionMetadata {

	public MinMetadata() {
		// The parameters a and b are both labeled Number; e.g. min(2, 5) = 2.
		super("min", "min", EFunctionType.STATISTICAL, "Smallest of the arguments.",
				new FunctionParameterMetadata<Double>("a", "a", Double.class, "Number"),
				new FunctionParameterMetadata<Double>("b", "b", Double.class, "Number"));
	}
}
