/*
 * Describes the arithmetic function sqrt, with one Double parameter.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * sqrt: Square root of x.
 */
public class SqrtMetadata extends FunctionMetadata {

	public SqrtMetadata() {
		// The label states the non-negative domain; e.g. sqrt(9) = 3.
		super("sqrt", "sqrt", EFunctionType.ARITHMETIC, "Square root of x.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Non-negative number"));
	}
}
