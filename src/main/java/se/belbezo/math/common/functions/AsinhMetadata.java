/*
 * Describes asinh as a trigonometric function of one unbounded Double x. EcoMath.asinh evaluates
 * it and handles a negative x as -asinh(-x).
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * asinh: Inverse hyperbolic sine of x.
 */
public class AsinhMetadata extends FunctionMetadata {

	public AsinhMetadata() {
		super("asinh", "asinh", EFunctionType.TRIGONOMETRIC, "Inverse hyperbolic sine of x.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Number"));
	}
}
