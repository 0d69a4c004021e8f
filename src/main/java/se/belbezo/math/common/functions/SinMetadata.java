/*
 * Describes the trigonometric function sin, with one Double angle parameter.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * sin: Sine of x (radians).
 */
public class SinMetadata extends FunctionMetadata {

	public SinMetadata() {
		// The angle is in radians, so sin(pi/2) = 1.
		super("sin", "sin", EFunctionType.TRIGONOMETRIC, "Sine of x (radians).",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Angle in radians"));
	}
}
