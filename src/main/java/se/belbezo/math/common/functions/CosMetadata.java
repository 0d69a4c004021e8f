/*
 * Describes cos as a trigonometric function of one Double angle x in radians, with no bounds set;
 * it maps directly to Math.cos.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * cos: Cosine of x (radians).
 */
public class CosMetadata extends FunctionMetadata {

	public CosMetadata() {
		super("cos", "cos", EFunctionType.TRIGONOMETRIC, "Cosine of x (radians).",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Angle in radians"));
	}
}
