/*
 * Describes the arithmetic function floor, with one Double parameter.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * floor: Largest integer not greater than x.
 */
public class FloorMetadata extends FunctionMetadata {

	public FloorMetadata() {
		// Unlike fix, negatives go down: floor(-2.7) = -3, while floor(2.7) = 2.
		super("floor", "floor", EFunctionType.ARITHMETIC, "Largest integer not greater than x.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Number"));
	}
}
