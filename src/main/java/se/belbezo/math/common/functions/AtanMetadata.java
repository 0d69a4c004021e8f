/*
 * Describes atan as a trigonometric function of one unbounded Double x, which the expression
 * language maps directly to Math.atan.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * atan: Inverse tangent of x, in radians.
 */
public class AtanMetadata extends FunctionMetadata {

	public AtanMetadata() {
		super("atan", "atan", EFunctionType.TRIGONOMETRIC, "Inverse tangent of x, in radians.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Number"));
	}
}
