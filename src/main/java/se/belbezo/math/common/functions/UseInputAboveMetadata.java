package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * useInputAbove: Value y_i of the first point (x_i, y_i) with x_i at or above x.
 */
public class UseInputAboveMetadata extends FunctionMetadata {

	public UseInputAboveMetadata() {
		super("useInputAbove", "useInputAbove", EFunctionType.INTERPOLATION, "Value y_i of the first point (x_i, y_i) with x_i at or above x.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Point to look up"),
				new FunctionParameterMetadata<Double>("x1", "x1", Double.class, "First abscissa"),
				new FunctionParameterMetadata<Double>("y1", "y1", Double.class, "First ordinate"));
	}
}
