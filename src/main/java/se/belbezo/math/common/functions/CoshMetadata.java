/*
 * Describes cosh as a trigonometric function of one unbounded Double x, which the expression
 * language maps directly to Math.cosh.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * cosh: Hyperbolic cosine of x.
 */
public class CoshMetadata extends FunctionMetadata {

	public CoshMetadata() {
		super("cosh", "cosh", EFunctionType.TRIGONOMETRIC, "Hyperbolic cosine of x.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Number"));
	}
}
