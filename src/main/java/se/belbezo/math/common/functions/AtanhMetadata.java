/*
 * Describes atanh as a trigonometric function of one Double x. The open interval (-1, 1) is stated
 * only in the text, because no bounds are set.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * atanh: Inverse hyperbolic tangent of x.
 */
public class AtanhMetadata extends FunctionMetadata {

	public AtanhMetadata() {
		super("atanh", "atanh", EFunctionType.TRIGONOMETRIC, "Inverse hyperbolic tangent of x.",
				new FunctionParameterMetadata<Double>("x", "x", Double.class, "Number in (-1, 1)"));
	}
}
