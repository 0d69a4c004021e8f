/*
 * Describes atan2 as a trigonometric function whose first parameter is the ordinate y and whose
 * second is the abscissa x. This matches the argument order of Math.atan2, which the name maps to.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * atan2: Four-quadrant inverse tangent of y/x, in radians.
 */
public class Atan2Metadata extends FunctionMetadata {

	public Atan2Metadata() {
		super("atan2", "atan2", EFunctionType.TRIGONOMETRIC, "Four-quadrant inverse tangent of y/x, in radians.",
				new FunctionParameterMetadata<Double>("y", "y", Double.class, "Ordinate"),
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Abscissa"));
	}
}
