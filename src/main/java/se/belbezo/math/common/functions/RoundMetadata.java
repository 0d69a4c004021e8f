package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * round: x rounded to the nearest integer, halves away from zero.
 */
public class RoundMetadata extends FunctionMetadata {

	public RoundMetadata() {
		super("round", "round", EFunctionType.ARITHMETIC, "x rounded to the nearest integer, halves away from zero.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Number"));
	}
}
