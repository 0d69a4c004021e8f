/*
 * Describes the trigonometric function tan, with one Double angle parameter.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * tan: Tangent of x (radians).
 */
public class TanMetadata extends FunctionMetadata {

	public TanMetadata() {
		// The angle is in radians, so tan(pi/4) = 1.
		super("tan", "tan", EFunctionType.TRIGONOMETRIC, "Tangent of x (radians).",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Angle in radians"));
	}
}
