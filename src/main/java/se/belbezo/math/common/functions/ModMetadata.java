/*
 * Describes the arithmetic function mod, taking dividend x then divisor y.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * mod: Modulus after division, x - floor(x/y)*y; the sign follows y.
 */
public class ModMetadata extends FunctionMetadata {

	public ModMetadata() {
		// Per the formula, mod(-7, 3) = -7 - floor(-2.33)*3 = -7 + 9 = 2, taking the sign of y.
		super("mod", "mod", EFunctionType.ARITHMETIC, "Modulus after division, x - floor(x/y)*y; the sign follows y.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Dividend"),
				new FunctionParameterMetadata<Double>("y", "y", Double.class, "Divisor"));
	}
}
