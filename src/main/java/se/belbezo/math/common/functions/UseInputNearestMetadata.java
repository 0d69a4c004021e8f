/*
 * Describes the interpolation lookup useInputNearest, declaring the lookup point x and the first
 * point x1, y1 as Double parameters.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * useInputNearest: Value y_i of the point (x_i, y_i) with x_i nearest to x.
 */
public class UseInputNearestMetadata extends FunctionMetadata {

	public UseInputNearestMetadata() {
		// E.g. with points (0, 10) and (4, 20), x = 3 lies nearer 4, so the described result is
		// 20.
		super("useInputNearest", "useInputNearest", EFunctionType.INTERPOLATION, "Value y_i of the point (x_i, y_i) with x_i nearest to x.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Point to look up"),
				new FunctionParameterMetadata<Double>("x1", "x1", Double.class, "First abscissa"),
				new FunctionParameterMetadata<Double>("y1", "y1", Double.class, "First ordinate"));
	}
}
