/*
 * Describes and as a logical function of two Double conditions, a then b. EcoMath.and treats any
 * nonzero value as true and returns 1 or 0.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * and: 1 if both a and b are nonzero, otherwise 0.
 */
public class AndMetadata extends FunctionMetadata {

	public AndMetadata() {
		super("and", "and", EFunctionType.LOGICAL, "1 if both a and b are nonzero, otherwise 0.",
				new FunctionParameterMetadata<Double>("a", "a", Double.class, "Condition"),
				new FunctionParameterMetadata<Double>("b", "b", Double.class, "Condition"));
	}
}
