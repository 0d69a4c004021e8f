/*
 * Describes the arithmetic function rem, taking dividend x then divisor y.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * rem: Remainder after division, x - fix(x/y)*y; the sign follows x.
 */
public class RemMetadata extends FunctionMetadata {

	public RemMetadata() {
		// Per the formula, rem(-7, 3) = -7 - fix(-2.33)*3 = -7 + 6 = -1, taking the sign of x,
		// unlike mod.
		super("rem", "rem", EFunctionType.ARITHMETIC, "Remainder after division, x - fix(x/y)*y; the sign follows x.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Dividend"),
				new FunctionParameterMetadata<Double>("y", "y", Double.class, "Divisor"));
	}
}
