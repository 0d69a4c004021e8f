/*
 * Describes the statistical function sum, declaring two Double parameters.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * sum: Sum of the arguments.
 */
public class SumMetadata extends FunctionMetadata {

	public SumMetadata() {
		// The parameters a and b are both labeled Number; e.g. sum(2, 3) = 5.
		super("sum", "sum", EFunctionType.STATISTICAL, "Sum of the arguments.",
				new FunctionParameterMetadata<Double>("a", "a", Double.class, "Number"),
				new FunctionParameterMetadata<Double>("b", "b", Double.class, "Number"));
	}
}
