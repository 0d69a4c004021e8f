/*
 * Describes tanh, filed under the trigonometric type, with one Double parameter.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * tanh: Hyperbolic tangent of x.
 */
public class TanhMetadata extends FunctionMetadata {

	public TanhMetadata() {
		// x is a plain number, not an angle; tanh(0) = 0.
		super("tanh", "tanh", EFunctionType.TRIGONOMETRIC, "Hyperbolic tangent of x.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Number"));
	}
}
