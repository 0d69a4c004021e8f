/*
 * Describes the arithmetic function factorial, with one Double parameter.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * factorial: Factorial of n.
 */
public class FactorialMetadata extends FunctionMetadata {

	public FactorialMetadata() {
		// Typed Double; only the label states the non-negative integer range, e.g. factorial(4) =
		// 24.
		super("factorial", "factorial", EFunctionType.ARITHMETIC, "Factorial of n.",
				new FunctionParameterMetadata<Double>("n", "n", Double.class, "Non-negative integer"));
	}
}
