/*
 * Describes sinh, filed under the trigonometric type, with one Double parameter.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * sinh: Hyperbolic sine of x.
 */
public class SinhMetadata extends FunctionMetadata {

	public SinhMetadata() {
		// Hyperbolic, so x is a plain number rather than an angle; sinh(0) = 0.
		super("sinh", "sinh", EFunctionType.TRIGONOMETRIC, "Hyperbolic sine of x.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Number"));
	}
}
