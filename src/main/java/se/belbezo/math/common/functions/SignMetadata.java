/*
 * Describes the arithmetic function sign, with one Double parameter.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * sign: Sign of x: -1, 0 or 1.
 */
public class SignMetadata extends FunctionMetadata {

	public SignMetadata() {
		// Only the sign survives: sign(-4.2) = -1, sign(0) = 0, sign(7) = 1.
		super("sign", "sign", EFunctionType.ARITHMETIC, "Sign of x: -1, 0 or 1.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Number"));
	}
}
