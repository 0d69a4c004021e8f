/*
 * Describes the arithmetic function power, taking base x then exponent y.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * power: x raised to the power y.
 */
public class PowerMetadata extends FunctionMetadata {

	public PowerMetadata() {
		// Order matters: power(2, 3) = 8 while power(3, 2) = 9.
		super("power", "power", EFunctionType.ARITHMETIC, "x raised to the power y.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Base"),
				new FunctionParameterMetadata<Double>("y", "y", Double.class, "Exponent"));
	}
}
