/*
 * Describes the arithmetic function exp, with one Double parameter.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * exp: Exponential of x.
 */
public class ExpMetadata extends FunctionMetadata {

	public ExpMetadata() {
		// The name string appears twice; x is labeled Number, with no range stated, unlike the log
		// functions.
		super("exp", "exp", EFunctionType.ARITHMETIC, "Exponential of x.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Number"));
	}
}
