/*
 * Describes the arithmetic function fix, with one Double parameter.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * fix: x rounded towards zero.
 */
public class FixMetadata extends FunctionMetadata {

	public FixMetadata() {
		// Rounding towards zero gives fix(-2.7) = -2 and fix(2.7) = 2.
		super("fix", "fix", EFunctionType.ARITHMETIC, "x rounded towards zero.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Number"));
	}
}
