/*
 * Describes the arithmetic function hypot, taking two Double parameters in the order x, y.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * hypot: Square root of x^2 + y^2, without overflow.
 */
public class HypotMetadata extends FunctionMetadata {

	public HypotMetadata() {
		// Example from the description: hypot(3, 4) = sqrt(9 + 16) = 5.
		super("hypot", "hypot", EFunctionType.ARITHMETIC, "Square root of x^2 + y^2, without overflow.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Number"),
				new FunctionParameterMetadata<Double>("y", "y", Double.class, "Number"));
	}
}
