package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * interpolationUseEndValues: Linear interpolation at x in the points (x1, y1), (x2, y2), ..., holding the end values beyond the end points.
 */
public class InterpolationUseEndValuesMetadata extends FunctionMetadata {

	public InterpolationUseEndValuesMetadata() {
		super("interpolationUseEndValues", "interpolationUseEndValues", EFunctionType.INTERPOLATION, "Linear interpolation at x in the points (x1, y1), (x2, y2), ..., holding the end values beyond the end points.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Point to interpolate at"),
				new FunctionParameterMetadata<Double>("x1", "x1", Double.class, "First abscissa"),
				new FunctionParameterMetadata<Double>("y1", "y1", Double.class, "First ordinate"));
	}
}
