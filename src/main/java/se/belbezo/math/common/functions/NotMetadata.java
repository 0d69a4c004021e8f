/*
 * Describes the logical function not, with one Double condition parameter.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * not: 1 if a is zero, otherwise 0.
 */
public class NotMetadata extends FunctionMetadata {

	public NotMetadata() {
		// Zero is the false value: not(0) = 1, and not(2.5) = 0.
		super("not", "not", EFunctionType.LOGICAL, "1 if a is zero, otherwise 0.",
				new FunctionParameterMetadata<Double>("a", "a", Double.class, "Condition"));
	}
}
