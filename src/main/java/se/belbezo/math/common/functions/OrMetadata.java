/*
 * Describes the logical function or, taking two Double condition parameters.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * or: 1 if a or b is nonzero, otherwise 0.
 */
public class OrMetadata extends FunctionMetadata {

	public OrMetadata() {
		// Any nonzero value counts as true: or(0, -3) = 1, while or(0, 0) = 0.
		super("or", "or", EFunctionType.LOGICAL, "1 if a or b is nonzero, otherwise 0.",
				new FunctionParameterMetadata<Double>("a", "a", Double.class, "Condition"),
				new FunctionParameterMetadata<Double>("b", "b", Double.class, "Condition"));
	}
}
