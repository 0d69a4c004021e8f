/*
 * Describes the statistical function mean, declaring two Double parameters.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * mean: Arithmetic mean of the arguments.
 */
public class MeanMetadata extends FunctionMetadata {

	public MeanMetadata() {
		// The parameters a and b are both labeled Number; e.g. mean(2, 4) = (2 + 4) / 2 = 3.
		super("mean", "mean", EFunctionType.STATISTICAL, "Arithmetic mean of the arguments.",
				new FunctionParameterMetadata<Double>("a", "a", Double.class, "Number"),
				new FunctionParameterMetadata<Double>("b", "b", Double.class, "Number"));
	}
}
